/*
 * Bridges JavaScript calls to native location work: it asks the system to turn on high-accuracy
 * location, starts and stops the tracking service through LocationServiceHelper, and sends a
 * customer status update to the server. The settings check keeps the caller's promise in a field.
 * onComplete either settles it at once or opens the system resolution dialog, and the dialog's
 * answer comes back through onActivityResult, which the constructor registers for. Each path that
 * settles that promise sets the field back to null, so a later result cannot settle it twice. The
 * status update starts its request on the UI thread and settles its own promise from the HTTP
 * callback.
 */
package com.mellavia;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.mellavia.helper.HttpServiceInteractor;
import com.mellavia.helper.LocationServiceHelper;
import com.mellavia.helper.MellaViaConstants;
import com.mellavia.helper.MellaViaUtility;
import com.mellavia.model.Order;

import sdk.core.app.base.BaseReactApplication;
import sdk.core.app.util.AppUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Bridge module exposed to JavaScript as "MellaVia". It holds at most one location-settings
 * promise at a time and forwards pickup tracking calls to LocationServiceHelper.
 */
@ReactModule(name = "MellaVia")
public class MellaViaModule extends ReactContextBaseJavaModule implements ActivityEventListener, OnCompleteListener<LocationSettingsResponse> {
    public final String TAG = "PUNCHHPICKUPANDROID";
    private final ReactApplicationContext reactContext;
    /**
     * Pending promise of promptForEnableLocationIfNeeded; it is null when no check is pending and
     * stays set while the resolution dialog is open.
     */
    private Promise promise;

    public MellaViaModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        // Without this registration the result of the dialog started in onComplete would never
        // reach onActivityResult, and the stored promise would stay pending.
        reactContext.addActivityEventListener(this);
    }

    @Override
    public String getName() {
        return "MellaVia";
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the result of the dialog started with REQUEST_CHECK_SETTINGS (42) is handled;
        // results with any other request code pass through untouched.
        if (requestCode == MellaViaConstants.REQUEST_CHECK_SETTINGS) {
            if (promise != null) {
                // GPS being on counts as success even without RESULT_OK, so a non-OK result code
                // with GPS already enabled still resolves "enabled"; the promise is rejected with
                // ERR00 only when both checks fail.
                if (resultCode == Activity.RESULT_OK || MellaViaUtility.getInstance(reactContext).isGPSEnabled()) {
                    promise.resolve("enabled");
                } else {
                    promise.reject(MellaViaConstants.ERR_USER_DENIED_CODE, "denied");
                }
                promise = null;
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
        try {
            // getResult rethrows a failed check as ApiException, which carries the status code the
            // switch below examines; returning normally means the current settings already satisfy
            // the high-accuracy request.
            task.getResult(ApiException.class);
            if (promise != null) {
                promise.resolve("enabled");
            }
            promise = null;
        } catch (ApiException exception) {
            switch (exception.getStatusCode()) {
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    try {
                        // Shows the system dialog; the answer arrives in onActivityResult
                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                        // The promise is left set on success here, because it is settled later in
                        // onActivityResult when the dialog returns with request code 42.
                        resolvable.startResolutionForResult(getCurrentActivity(), MellaViaConstants.REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException e) {
                        if (promise != null) {
                            promise.reject(MellaViaConstants.ERR_FAILED_OPEN_DIALOG_CODE, "Failed to show dialog", e);
                        }
                        promise = null;
                    } catch (ClassCastException e) {
                        // A RESOLUTION_REQUIRED status on an exception that cannot be cast to
                        // ResolvableApiException is reported as an internal error.
                        if (promise != null) {
                            promise.reject(MellaViaConstants.ERR_INTERNAL_ERROR, "Internal error", e);
                        }
                        promise = null;
                    }
                    break;
                // The settings cannot be fixed through a dialog on this device, so the request
                // fails with ERR01 at once.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    if (promise != null) {
                        promise.reject(MellaViaConstants.ERR_SETTINGS_CHANGE_UNAVAILABLE_CODE, "Settings change unavailable");
                    }
                    promise = null;
                    break;
                // Any other status, such as a network error, fails the request as well.
                default:
                    if (promise != null) {
                        promise.reject(MellaViaConstants.ERR_INTERNAL_ERROR, "Internal error", exception);
                    }
                    promise = null;
                    break;
            }
        }
    }

    @ReactMethod
    public void promptForEnableLocationIfNeeded(Promise promise) {
        // Without a current activity neither the dialog nor the settings client can be created, so
        // the promise is rejected at once.
        if (getCurrentActivity() != null && promise != null) {
            // Stored for onComplete and onActivityResult; any promise stored by an earlier call
            // that had not settled is overwritten.
            this.promise = promise;
            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
            builder.setAlwaysShow(true);
            SettingsClient client = LocationServices.getSettingsClient(getCurrentActivity());
            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
            // The module is its own listener, so the outcome arrives in onComplete; without an
            // executor argument Play services runs the listener on the main thread.
            task.addOnCompleteListener(this);
        } else if (promise != null) {
            promise.reject(MellaViaConstants.ERR_INTERNAL_ERROR, "No current activity");
        }
    }

    @ReactMethod
    public void startMellaViaService(ReadableMap readableMap) {
        try {
            // Expects orderData.galberia_order_id. A missing map or key throws into the catch
            // below, and the service is then not started and no error reaches JavaScript.
            ReadableMap orderDetails = readableMap.getMap("orderData");
            String orderID = orderDetails.getString("galberia_order_id");
            // The JSON built from the map's text form holds the values under a NativeMap key, and
            // that whole nested object, not only the order, is handed to the service.
            JSONObject jsonObject = new JSONObject(readableMap.toString());
            LocationServiceHelper.getInstance(reactContext).startLocationService(jsonObject.getJSONObject("NativeMap"), orderID);
        } catch (Exception e) {
            if (BaseReactApplication.getInstance().isDebug()) {
                Log.d("PUNCHHPICKUPANDROID", "Exception: " + e.getMessage());
            }
        }
    }

    @ReactMethod
    public void stopMellaViaService(ReadableMap readableMap) {
        // Read outside the try, so a missing hasActiveOrder throws back to the bridge instead of
        // being caught here.
        boolean hasActiveOrder = readableMap.getBoolean("hasActiveOrder");
        try {
            // With an active order, the service is stopped only if it tracks that
            // galberia_order_id; otherwise it is stopped whatever order it tracks.
            if (hasActiveOrder) {
                LocationServiceHelper.getInstance(reactContext).stopMellaViaServiceForOrder(readableMap.getString("galberia_order_id"));
            } else {
                LocationServiceHelper.getInstance(reactContext).stopForceMellaViaService();
            }
        } catch (Exception e) {
            if (!BaseReactApplication.getInstance().isDebug()) {
                Log.d("PUNCHHPICKUPANDROID", "Exception: " + e.getMessage());
            }
        }
    }

    @ReactMethod
    public void updateUserStatus(final ReadableMap readableMap, final String orderID, final Promise promise){
        try {
            // Same NativeMap unwrapping as in startMellaViaService; the nested object becomes the
            // PUT body unchanged.
            JSONObject jsonObject = new JSONObject(readableMap.toString()).getJSONObject("NativeMap");
            // A null current activity throws NullPointerException here, and the catch below turns
            // it into a "Not Update" rejection.
            reactContext.getCurrentActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // UPDATE_CUSTOMER_STATUS ends with a slash, so the order id is appended
                    // directly; order 123 gives the base URL followed by /api/mobile/orders/123.
                    String url = AppUtils.getBaseUrl() + MellaViaConstants.UPDATE_CUSTOMER_STATUS + orderID;
                    // putJSONObjectRequest enqueues the call, so these callbacks run on an OkHttp
                    // worker thread after run() has already returned.
                    new HttpServiceInteractor(reactContext).putJSONObjectRequest(url, jsonObject, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            promise.reject(new Throwable("Not Update"));
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // isSuccessful covers every 2xx code, but only 200 and 201 pass here,
                            // so a 204 is rejected too.
                            if(response.isSuccessful() && response.body() != null && (response.code() == 200 || response.code() == 201) ){
                                String responseBody;
                                try {
                                    responseBody = response.body().string();
                                } catch (IOException e) {
                                    // A body that fails to read, e.g. a dropped connection, still
                                    // settles the promise.
                                    promise.reject(new Throwable("Not Update"));
                                    // Rethrown after rejecting so OkHttp also sees the read
                                    // failure.
                                    throw e;
                                }
                                if(!TextUtils.isEmpty(responseBody)){
                                    // The promise is resolved before the body is parsed into an
                                    // Order, so a failure in the order handling below cannot
                                    // change what JavaScript receives.
                                    promise.resolve(responseBody);
                                }else{
                                    promise.reject(new Throwable("Not Update"));
                                    return;
                                }
                                Order orderData = MellaViaUtility.getInstance(reactContext).getOrderObject(responseBody);
                                // Only a bound service receives the updated order; when none is
                                // bound the order is only logged.
                                if(LocationServiceHelper.getInstance(reactContext).getLocationService() != null){
                                    LocationServiceHelper.getInstance(reactContext).getLocationService().setOrderData(orderData);
                                }
                                MellaViaUtility.getInstance(reactContext).logFirebaseEvent(orderData, false);
                            }else{
                                promise.reject(new Throwable("Not Update"));
                            }
                            // Reached after resolving or rejecting on both branches, but not after
                            // the empty-body return above.
                            response.body().close();
                        }
                    });
                }
            });
        } catch (Exception e) {
            if(!BaseReactApplication.getInstance().isDebug()){
                e.printStackTrace();
            }
            promise.reject(new Throwable("Not Update"));
        }
    }
}
