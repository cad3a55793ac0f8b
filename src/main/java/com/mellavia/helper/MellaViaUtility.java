/*
 * Decides whether to start background location tracking for an order pickup, and hands the
 * tracking helper the settings it needs. A push message stores an order code in preferences.
 * checkForPickupAction later reads that code and, if a user is logged in, getActiveOrder fetches
 * the order over HTTP. The fetch only runs when the location service is not already in the
 * foreground, fine-location permission is granted and GPS is on. If the order's order and customer
 * statuses both qualify, it is merged with store settings from the cached "cardData" JSON and
 * passed to LocationServiceHelper. The static status checks and the analytics methods are
 * standalone helpers for other callers.
 */
package com.mellavia.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.galberia.services.PreferenceStore;
import com.mellavia.LocationService;
import com.mellavia.model.Order;

import sdk.core.app.base.BaseReactApplication;
import sdk.core.app.util.AppUtils;
import sdk.core.app.util.JsonUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MellaViaUtility {

    private Context context;
    /**
     * Created once by getInstance, so the context passed by the first caller is the one every
     * later call uses.
     */
    private static MellaViaUtility INSTANCE;

    public MellaViaUtility(Context context) {
        this.context = context;
    }

    /**
     * The callback runs on the HTTP client's worker thread, not the caller's. Network failures are
     * ignored, so the stored pending code stays for a later check.
     */
    private void getActiveOrder(String code) {
        // If any of these checks fails, nothing is fetched and nothing is cleared.
        if (!isLocationServiceRunning(LocationService.class) && isPermissionGranted() && isGPSEnabled()) {
            new HttpServiceInteractor(context).getJSONObjectRequest(AppUtils.getBaseUrl() + "/api/mobile/orders/" + code, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Requiring exactly 200 is narrower than isSuccessful, so a 204 or other 2xx
                    // reply is skipped.
                    if (response.isSuccessful() && response.body() != null && response.code() == 200) {
                        String stringResponse = response.body().string();
                        if (!TextUtils.isEmpty(stringResponse)) {
                            Order activeOrder = getOrderObject(stringResponse);
                            if (activeOrder != null && hasOrderPickupEligible(activeOrder))
                                startLocationService(stringResponse, activeOrder.getStoreNumber(), getMetaData(), code);
                            // Runs after every non-empty 200 body, whether or not tracking was
                            // started.
                            LocationServiceHelper.getInstance(context).removeStoredOrderData();
                        }
                    }
                    response.body().close();
                }
            });
        }
    }

    /**
     * Once the instance exists, the context argument of later calls is ignored.
     */
    public static MellaViaUtility getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (MellaViaUtility.class) {
                if (INSTANCE == null) {
                    INSTANCE = new MellaViaUtility(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns null when "cardData" is absent, empty or not valid JSON. startLocationService then
     * fails on its first lookup and starts nothing.
     */
    private JSONObject getMetaData() {
        JSONObject data = null;
        String userDataString = PreferenceStore.getInstance(context).getString("cardData");
        if (!TextUtils.isEmpty(userDataString) && JsonUtils.isValidJson(userDataString)) {
            try {
                data = new JSONObject(userDataString);
            } catch (Exception e) {
                if (!BaseReactApplication.getInstance().isDebug()) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Returns the first entry whose "store_number" string equals storeNumber exactly. If an entry
     * lacks that key, the exception ends the search and null is returned even if a later entry
     * would match.
     */
    private JSONObject getMellaViaLocation(JSONArray locations, String storeNumber) {
        try {
            for (int i = 0; i < locations.length(); i++) {
                JSONObject location = locations.getJSONObject(i);
                if (location.getString("store_number").equals(storeNumber)) {
                    return location;
                }
            }
        } catch (Exception e) {
            if (!BaseReactApplication.getInstance().isDebug()) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null order yields false, and statuses are compared as exact, case-sensitive strings.
     */
    public static boolean isCustomerArrived(Order order) {
        return order != null && order.getCustomerStatus().getStatus().equals("arrived");
    }

    public static boolean isCustomerEnroute(Order order) {
        return order != null && order.getCustomerStatus().getStatus().equals("enroute");
    }

    public static boolean isCustomerNearby(Order order) {
        return order != null && order.getCustomerStatus().getStatus().equals("nearby");
    }

    /**
     * Any non-empty cached "userData" string counts as logged in, with no check of its content.
     */
    private boolean isUserLoggedIn() {
        String cachedValue = PreferenceStore.getInstance(context).getString("userData");
        return !TextUtils.isEmpty(cachedValue);
    }

    /**
     * A missing key or a wrong type anywhere in metaData or the matched location throws into the
     * catch, so the service is not started and no error reaches the caller.
     */
    private void startLocationService(String orderData, String storeNumber, JSONObject metaData, String orderNumber) {
        try {
            String pusherChannelKey = metaData.getString("pickup_pusher_app_key");
            String pusherChannelCluster = metaData.getString("pickup_pusher_cluster");
            boolean allowLocationBeforeNearby = metaData.getBoolean("allow_location_before_nearby");
            JSONArray locations = metaData.getJSONArray("locations");
            JSONObject pickupLocation = getMellaViaLocation(locations, storeNumber);
            JSONObject pickupTiming = pickupLocation.getJSONObject("location_extra");
            if (pickupLocation != null && pickupTiming != null) {
                JSONObject pickupObject = pickupTiming.getJSONObject("pickup");
                JSONObject data = new JSONObject();
                data.put("orderData", new JSONObject(orderData));
                data.put("pusher_app_key", pusherChannelKey);
                data.put("pusher_cluster", pusherChannelCluster);
                data.put("allow_location_before_nearby", allowLocationBeforeNearby);
                // updateInterval and displacement are fixed here, unlike the remaining values,
                // which come from the store's settings.
                data.put("updateInterval", 5000);
                data.put("displacement", 30);
                // Minutes, radius and coordinates are passed on as the strings read from metadata,
                // not as parsed numbers.
                data.put("nearbyMinutes", pickupObject.getString("nearby_minutes"));
                data.put("arrivalRadius", pickupObject.getString("arrival_radius"));
                data.put("storeLat", pickupLocation.getString("latitude"));
                data.put("storeLong", pickupLocation.getString("longitude"));
                LocationServiceHelper.getInstance(context).startLocationService(data, orderNumber);
            }
        } catch (Exception e) {
            if (!BaseReactApplication.getInstance().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Entry point for the pickup flow. The pending code is read from preferences through the
     * application instance rather than the stored context.
     */
    public void checkForPickupAction() {
        try {
            if (isUserLoggedIn() && !TextUtils.isEmpty(PreferenceStore.getInstance(BaseReactApplication.getInstance()).getString("ORDER_SERVICE_PENDING"))) {
                getActiveOrder(PreferenceStore.getInstance(BaseReactApplication.getInstance()).getString("ORDER_SERVICE_PENDING"));
            }
        } catch (Exception e) {
            if (!BaseReactApplication.getInstance().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    public Order getOrderObject(String stringResponse) {
        return new Gson().fromJson(stringResponse, Order.class);
    }

    public int getPermission() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Both switches fall through to the same flag. For example, order "ready" with customer
     * "claimed" gives true, while order "ready" with customer "arrived" gives false.
     */
    public boolean hasOrderPickupEligible(Order orderData) {
        boolean canLogLocation = false;
        boolean isOrderEligible = false;
        boolean isCustomerEligible = false;

        switch (orderData.getOrderStatus().getStatus()) {
            case "delayed":
            case "in_progress":
            case "ready":
                isOrderEligible = true;
        }

        switch (orderData.getCustomerStatus().getStatus()) {
            case "enroute":
            case "claimed":
            case "nearby":
                isCustomerEligible = true;
        }

        if (isOrderEligible && isCustomerEligible) {
            canLogLocation = true;
        }
        return canLogLocation;
    }

    public boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Returns the foreground flag of the first matching entry, so a service that is running but
     * not in the foreground counts as not running.
     */
    public boolean isLocationServiceRunning(Class<?> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo :
                activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                return runningServiceInfo.foreground;
            }
        }
        return false;
    }

    public boolean isPermissionGranted() {
        return getPermission() == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The event name is the prefix plus the customer status. For example, an automatic "nearby"
     * status logs "auto_nearby", with the order id as the only parameter.
     */
    @SuppressLint("MissingPermission")
    public void logFirebaseEvent(Order order, boolean isAutomatic) {
        try {
            if (order != null) {
                String eventStatus = order.getCustomerStatus().getStatus();
                String orderId = order.getOrderId();
                Bundle params = new Bundle();
                params.putString("order_id", orderId);
                String eventName = isAutomatic ? "auto_" + eventStatus : "manual_" + eventStatus;
                FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
            }
        } catch (Exception e) {
            if (!BaseReactApplication.getInstance().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The event name is used exactly as the caller gives it. As in logFirebaseEvent, nothing is
     * logged for a null order.
     */
    @SuppressLint("MissingPermission")
    public void logLocationToggleEvent(String eventName, Order order) {
        try {
            if (order != null) {
                String orderId = order.getOrderId();
                Bundle bundle = new Bundle();
                bundle.putString("order_id", orderId);
                FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
            }
        } catch (Exception e) {
            if (!BaseReactApplication.getInstance().isDebug()) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A later message with "o" overwrites any earlier pending code. Messages without that key
     * leave the stored code unchanged.
     */
    public void onMessageReceived(Map<String, String> data) {
        if (data != null) {
            // The push payload carries the order id under "o"; keep it for a later pickup check.
            if (data.containsKey("o")) {
                PreferenceStore.getInstance(BaseReactApplication.getInstance()).putString("ORDER_SERVICE_PENDING", data.get("o"));
            }
        }
    }

    /**
     * One yard is exactly 0.9144 metres, so 100 yards gives 91.44.
     */
    public double convertYardsToMeter(double yards) {
        return yards * 0.9144;
    }
}
