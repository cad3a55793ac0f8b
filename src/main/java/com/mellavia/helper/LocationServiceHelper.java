/*
 * Starts, binds and stops the foreground LocationService that tracks one order, through one
 * process-wide instance. Starting posts a delayed task that launches the service with the order
 * JSON as an extra and binds to it. The binding fills locationService, which the order id checks
 * and stop calls depend on. Stopping unbinds, stops the service and removes the pending-order
 * preference.
 */
package com.mellavia.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galberia.services.PreferenceStore;
import com.mellavia.LocationService;

import sdk.core.app.base.BaseReactApplication;

import org.json.JSONObject;

public class LocationServiceHelper {
    public final String TAG = "PUNCHHPICKUPANDROID";
    /**
     * Created on first use and kept for the process, so the context given by the first caller is
     * the one used for every later call.
     */
    private static LocationServiceHelper INSTANCE;
    private Context context;
    /**
     * Set when the binding connects and cleared on disconnect; it stays null for at least the 300
     * ms start delay plus binding time.
     */
    public LocationService locationService;

    public LocationServiceHelper(Context context){
        this.context = context;
    }

    public static LocationServiceHelper getInstance(Context context){
        if(INSTANCE == null){
            synchronized (MellaViaUtility.class){
                if(INSTANCE == null){
                    INSTANCE = new LocationServiceHelper(context);
                }
            }
        }
        return INSTANCE;
    }

    private void startForegroundLocationService(JSONObject jsonObject){
        // Runs 300 ms later on the main thread; permission and GPS are checked at that moment, and
        // if either fails nothing starts and the pending-order preference is kept.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(jsonObject != null && MellaViaUtility.getInstance(context).isPermissionGranted() && MellaViaUtility.getInstance(context).isGPSEnabled()){
                    Intent serviceIntent = new Intent(context, LocationService.class);
                    serviceIntent.putExtra(MellaViaConstants.LOCATION_DATA, jsonObject.toString());
                    // From Android 8.0 an app in the background has to use startForegroundService
                    // for a service that will call startForeground.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(serviceIntent);
                    }else{
                        context.startService(serviceIntent);
                    }
                    // BIND_AUTO_CREATE hands the service instance to boundServiceConnection once
                    // it is connected.
                    context.bindService(serviceIntent, boundServiceConnection, Context.BIND_AUTO_CREATE);
                    removeStoredOrderData();
                }
            }
        }, 300);

    }

    private void unbindActiveService(){
        try {
            if(locationService != null){
                // stopForeground(true) also removes the service's notification.
                locationService.stopForeground(true);
                locationService.stopSelf();
            }
            if(boundServiceConnection != null){
                context.unbindService(boundServiceConnection);
            }
        } catch (Exception e) {
            if(!BaseReactApplication.getInstance().isDebug()){
                Log.d("PUNCHHPICKUPANDROID", "Exception: " + e.getMessage());
            }
        }
    }

    public LocationService getLocationService() {
        return locationService;
    }

    /**
     * Shared by every bind and unbind, so only one binding is tracked at a time.
     */
    private ServiceConnection boundServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocationService.LocationServiceBinder locationServiceBinder = (LocationService.LocationServiceBinder) service;
            locationService = locationServiceBinder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
        }
    };

    public void removeStoredOrderData(){
        PreferenceStore.getInstance(BaseReactApplication.getInstance()).remove(MellaViaConstants.ORDER_SERVICE_PENDING);
    }

    public void startLocationService(JSONObject jsonObject, String orderID){
        try {
            if(MellaViaUtility.getInstance(context).isLocationServiceRunning(LocationService.class)){
                // Restart only when the running service tracks another order
                if(locationService == null || TextUtils.isEmpty(locationService.getActivatedServiceOrderId()) || !locationService.getActivatedServiceOrderId().equals(orderID)) {
                    stopForceMellaViaService();
                    startForegroundLocationService(jsonObject);
                }
            }else{
                startForegroundLocationService(jsonObject);
            }
        } catch (Exception e) {
            if(!BaseReactApplication.getInstance().isDebug()){
                e.printStackTrace();
            }
        }
    }

    public void stopForceMellaViaService(){
        try {
            Intent serviceIntent = new Intent(context, LocationService.class);
            unbindActiveService();
            context.stopService(serviceIntent);
            removeStoredOrderData();
        } catch (Exception e) {
            if(!BaseReactApplication.getInstance().isDebug()){
                e.printStackTrace();
            }
        }
    }

    public void stopMellaViaServiceForOrder(String orderID){
        try {
            // A null locationService throws NullPointerException here, and the catch falls back to
            // a forced stop; a different order id leaves the service running.
            if(orderID.equals(locationService.getActivatedServiceOrderId())) {
                Intent serviceIntent = new Intent(context, LocationService.class);
                unbindActiveService();
                context.stopService(serviceIntent);
                removeStoredOrderData();
            }
        } catch (Exception e) {
            if(!BaseReactApplication.getInstance().isDebug()){
                Log.d("PUNCHHPICKUPANDROID", "Exception: " + e.getMessage());
            }
            stopForceMellaViaService();
        }
    }
}
