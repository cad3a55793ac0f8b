/*
 * Runs a foreground location-tracking service for one pickup order, started with a JSON extra that
 * carries the order, the store coordinates and tuning values. It opens a private Pusher channel,
 * requests fused location updates, and on each fix decides whether the customer has arrived (a
 * straight-line radius check) or is nearby or en route (distance-matrix results compared against
 * the first measured road distance). State changes are sent as a PUT to the orders API on a
 * background thread, and the server's reply replaces orderData, whose customer status drives every
 * later decision. While statusUpdateInFlight is set, no new state change is attempted; arrival or
 * the notification's stop action tears everything down.
 */
package com.mellavia;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;
import com.google.maps.model.DistanceMatrixElement;
import com.galberia.services.PreferenceStore;
import com.mellavia.helper.CustomPusherHttpAuth;
import com.mellavia.helper.DistanceMatrixCallback;
import com.mellavia.helper.DistanceMatrixWrapper;
import com.mellavia.helper.HttpServiceInteractor;
import com.mellavia.helper.MellaViaConstants;
import com.mellavia.helper.MellaViaUtility;
import com.mellavia.model.Order;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;

import sdk.core.app.ui.BaseReactActivity;
import sdk.core.app.base.BaseReactApplication;
import sdk.core.app.util.AppUtils;
import sdk.core.app.util.JsonUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Clients may use it both bound and started; all tracking state lives in instance fields that are
 * set by startLocationTracking and read by the location, channel and HTTP callbacks.
 */
public class LocationService extends Service {

    public final String TAG = "PUNCHHPICKUPANDROID";

    private final IBinder locationServiceBinder = new LocationServiceBinder();
    /**
     * Assigned only in startLocationTracking, so it is still null if tracking never started; the
     * call on it in removeLocationUpdates then throws, the exception is caught, and the remaining
     * teardown steps in that try block are skipped.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * The desired interval for normal location updates. Inexact. Updates may be more or less frequent.
     */
    int UPDATE_INTERVAL = 2000; // 2 seconds
    /**
     * The smallest distance from the last reported position at which updates may be generated
     */
    private int DISPLACEMENT = 20; // 20 meters
    private Pusher pusher;
    /**
     * Read by the connection listener when the socket reaches CONNECTED, and by
     * removeLocationUpdates to unsubscribe.
     */
    private String channelName;
    private PrivateChannel privateChannel;
    /**
     * Holds the order whose customer status (enroute, nearby, arrived) gates each branch; replaced
     * after every successful PUT and set to null on teardown, which makes later location results
     * be ignored.
     */
    private Order orderData;
    private LocationCallback locationCallback;
    /**
     * Most recent fix; updateLocationStatus reads it, so the availability and stop paths send
     * coordinates only after at least one fix has arrived.
     */
    private Location location;
    /**
     * Starts at -1 so the first counted fix is iteration 0; it is only incremented on fixes that
     * reach the state checks, not on fixes that are skipped.
     */
    private int UPDATE_ITERATION_COUNTER = -1;
    /**
     * Number of counted fixes after which the distance matrix is queried again while en route;
     * computed once from the first matrix result.
     */
    double bestMatchIteration = 0;
    /**
     * Zero means no baseline road distance has been measured yet; later nearby and enroute checks
     * compare against this value.
     */
    long firstTimeUserDistance = 0;
    /**
     * Set before a state-change PUT and cleared on failure, on every response, or when building
     * the request throws.
     */
    boolean statusUpdateInFlight = false;
    /**
     * From "allow_location_before_nearby"; when true, coordinates are sent for every status
     * instead of only for nearby and arrived.
     */
    private boolean enableLocationData = false;
    /**
     * Set at the start of startLocationTracking; getNotification calls getString on it, so it must
     * be assigned before startForeground runs.
     */
    Context appContext;

    /**
     * Class used for the client Binder.  Because we know this service always
     * runs in the same process as its clients, we don't need to deal with IPC.
     */
    public class LocationServiceBinder extends Binder {
        /**
         * Lets a bound client reach the public methods such as getOrderData and
         * updateCustomerState directly.
         */
        public LocationService getService() {
            // Return this instance of LocationService so clients can call public methods
            return LocationService.this;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder instance.
        return locationServiceBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops updates, unsubscribes and disconnects the channel, and clears the order.
        removeLocationUpdates();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // The stop action from the notification sends a final status with location_service false;
        // teardown happens after that PUT completes or fails, because callFromNotification is
        // true.
        if (intent != null && intent.getBooleanExtra("stopService", false)) {
            updateLocationStatus(false, true);
        } else {
            // A sticky restart delivers a null intent, so reading the extra throws inside
            // startLocationTracking and its catch block stops the service.
            startLocationTracking(intent);
        }
        // Asks the system to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Reads the channel key and cluster from the start extras; channel auth requests go to the
     * app's base URL, and subscription waits until the connection reports CONNECTED. Exceptions
     * are only logged, so location tracking still starts without a channel.
     */
    private void establishPusherConnection(JSONObject locationData) {
        try {
            String pusher_app_key = locationData.getString("pusher_app_key");
            String pusher_cluster = locationData.getString("pusher_cluster");
            CustomPusherHttpAuth customPusherAuth = new CustomPusherHttpAuth(appContext, AppUtils.getBaseUrl() + "/api/mobile/pusher/auth");
            PusherOptions options = new PusherOptions().setCluster(pusher_cluster).setAuthorizer(customPusherAuth);
            options.setEncrypted(true);
            pusher = new Pusher(pusher_app_key, options);
            pusher.connect(new ConnectionEventListener() {
                @Override
                public void onConnectionStateChange(ConnectionStateChange change) {
                    System.out.println("State changed to " + change.getCurrentState() + " from " + change.getPreviousState());
                    // Reached on every transition into CONNECTED, so a reconnect subscribes again.
                    if (change.getCurrentState().equals(ConnectionState.CONNECTED)) {
                        subscribePrivateChannel(channelName);
                    }
                }

                @Override
                public void onError(String message, String code, Exception e) {
                    System.out.println("There was a problem connecting!" + message);
                }
            }, ConnectionState.ALL);
        } catch (Exception exception) {
            if (!BaseReactApplication.getInstance().isDebug()) {
                Log.d(TAG, "Exception while getting pusher headers: " + exception.getMessage());
            }
        }
    }

    /**
     * Steps run in a fixed order: parse extras, open the channel, load the order, read tuning
     * values, build the callback, go foreground, then request updates. Any missing key throws a
     * JSONException and the service stops itself.
     */
    private void startLocationTracking(Intent intent) {
        try {
            appContext = BaseReactApplication.getInstance();
            String locationDataString = intent.getStringExtra("locationData");
            JSONObject locationData = new JSONObject(locationDataString);
            JSONObject orderData = locationData.getJSONObject("orderData");
            // Must be assigned before establishPusherConnection, whose connection listener
            // subscribes using this field.
            channelName = orderData.getString("channel_name");
            establishPusherConnection(locationData);
            setMellaViaOrderData(orderData);
            double storeLatitude = locationData.getDouble("storeLat");
            double storeLongitude = locationData.getDouble("storeLong");
            final LatLng storeLocation = new LatLng(storeLatitude, storeLongitude);
            // Both fields are overwritten here, before requestLocationUpdates reads them to build
            // the request.
            UPDATE_INTERVAL = locationData.getInt("updateInterval");
            DISPLACEMENT = locationData.getInt("displacement");
            final int NEARBY_MINUTES = locationData.getInt("nearbyMinutes");
            enableLocationData = locationData.getBoolean("allow_location_before_nearby");
            // The "arrivalRadius" extra is given in yards and converted to metres so it can be
            // compared with SphericalUtil distances.
            final double ARRIVED_RADIUS = MellaViaUtility.getInstance(appContext).convertYardsToMeter(locationData.getDouble("arrivalRadius"));
            // small arrival radii get a larger multiplier for the "close to the store" check
            final int ARRIVED_RADIUS_FACTOR = ARRIVED_RADIUS <= 75 ? 10 : 6;

            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
                    super.onLocationAvailability(locationAvailability);
                    // Each availability change sends a status PUT carrying the location_service
                    // flag; this path does not check or set statusUpdateInFlight.
                    updateLocationStatus(locationAvailability.isLocationAvailable(), false);
                    String eventName = locationAvailability.isLocationAvailable() ? "pickup_location_on" : "pickup_location_off";
                    MellaViaUtility.getInstance(appContext).logLocationToggleEvent(eventName, getOrderData());
                }

                @Override
                public void onLocationResult(@NotNull LocationResult locationResult) {
                    super.onLocationResult(locationResult);

                    // Fixes arriving after teardown find orderData null and are dropped.
                    if (getOrderData() != null) {
                        location = locationResult.getLastLocation();
                        // A fix without an accuracy estimate is reported as location unavailable,
                        // and no state logic runs for it.
                        if (!location.hasAccuracy()) {
                            updateLocationStatus(false, false);
                            return;
                        }
                        // No new state change is attempted until a status PUT in flight finishes.
                        // Distance matrix requests do not set the flag.
                        if (!MellaViaUtility.isCustomerArrived(getOrderData()) && !statusUpdateInFlight) {
                            UPDATE_ITERATION_COUNTER++;
                            // Straight-line distance from the fix to the store, in metres.
                            Double distanceInMeters = SphericalUtil.computeDistanceBetween(new LatLng(location.getLatitude(), location.getLongitude()), storeLocation);
                            // Arrival is checked first and needs no distance-matrix call; 30
                            // seconds is sent as the arrival time, which becomes "0.5" minutes in
                            // the payload.
                            if (distanceInMeters <= ARRIVED_RADIUS) {
                                updateCustomerState("arrived", distanceInMeters.longValue(), 30L, location);
                            } else if (MellaViaUtility.isCustomerNearby(getOrderData())) {//if we have already updated the client that the customer is nearby, we ping location server for every location update
                                // Once nearby, each fix only goes to the channel; only the arrival
                                // check above can still change the state.
                                triggerLocationServer(location);
                            } else if (firstTimeUserDistance == 0) { //Get the distance matrix first time to calculate the best match accuracy when user tries to get into an enroute state
                                // Every fix before the first matrix result lands here, so several
                                // baseline requests may be issued before the asynchronous callback
                                // sets firstTimeUserDistance.
                                calculateDistanceMatrix(NEARBY_MINUTES, storeLocation, location);
                            } else if (!MellaViaUtility.isCustomerEnroute(getOrderData()) || (bestMatchIteration <= UPDATE_ITERATION_COUNTER) || (distanceInMeters <= ARRIVED_RADIUS * ARRIVED_RADIUS_FACTOR)) { // only checking the api for enroute state
                                calculateDistanceMatrix(NEARBY_MINUTES, storeLocation, location);
                            }
                        }
                    }
                }
            };
            // From Android Q the foreground service must declare the location type.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(1,
                        getNotification(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(1, getNotification());
            }
            // Updates are requested only after the service is in the foreground.
            requestLocationUpdates();
        } catch (Exception exception) {
            if (!BaseReactApplication.getInstance().isDebug()) {
                exception.printStackTrace();
            }
            // Any failure during setup removes the notification and stops the service.
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Once the subscription succeeds, binds the "order_<id>" event so that server pushes reach the
     * React Native layer.
     */
    private void subscribePrivateChannel(String channelName) {
        try {
            privateChannel = pusher.subscribePrivate(channelName, new PrivateChannelEventListener() {
                @Override
                public void onEvent(PusherEvent event) {
                }

                @Override
                public void onSubscriptionSucceeded(String channelName) {
                    bindToEvents("order_" + getActivatedServiceOrderId());
                }

                @Override
                public void onAuthenticationFailure(String message, Exception e) {
                }
            });
        } catch (Exception exception) {
            if (!BaseReactApplication.getInstance().isDebug()) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Reads the stored merchant JSON and returns its Android geocode key, or null when the data is
     * empty, is not valid JSON, or lacks the key.
     */
    private String getGeocodeApiKey() {
        String cardData = PreferenceStore.getInstance(getApplicationContext()).getString("cardData");
        if(TextUtils.isEmpty(cardData) || !JsonUtils.isValidJson(cardData)){
            return null;
        }
        try {
            JSONObject merchantJSONObject = new JSONObject(cardData);
            return merchantJSONObject.getString("android_geocode_api_key");
        } catch (Exception exception) {
            if (!BaseReactApplication.getInstance().isDebug()) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    private void calculateDistanceMatrix(final int NEARBY_MINUTES, LatLng storeLocation, Location location) {
        final String apiKey = getGeocodeApiKey();

        // The literal text "null" also counts as a missing key.
        if(TextUtils.isEmpty(apiKey) || apiKey.equals("null")){ // skip the distance check when no API key is configured
            return;
        }
        // The first result sets the baseline; every later result is tested for nearby first, so a
        // customer can move straight to nearby without passing through enroute.
        final DistanceMatrixCallback distanceMatrixCallback = new DistanceMatrixCallback() {
            @Override
            public void onDistanceEvaluationSuccess(DistanceMatrixElement distanceMatrixElement) {
                if (firstTimeUserDistance == 0) {//Get the distance matrix first time to calculate the best match accuracy when user tries to get into an enroute state
                    firstTimeUserDistance = distanceMatrixElement.distance.inMeters;
                    long arrivalTimeInSeconds = distanceMatrixElement.duration.inSeconds;
                    // Example: 1200 s to the store at a 2000 ms interval gives 2 s per fix and 600
                    // expected fixes; 1200/60 = 20 whole minutes (integer division).
                    long secondsPerIteration = UPDATE_INTERVAL / 1000;
                    long arrivalTimeInMins = arrivalTimeInSeconds / 60;
                    double totalIterationSuperSetCount = (double) arrivalTimeInSeconds / secondsPerIteration;
                    // With NEARBY_MINUTES 5, accuracy = 600 / (20/5) = 150 and bestMatchIteration
                    // = 600 − 150 = 450, the fix count at which about 5 minutes of travel would
                    // remain.
                    double bestMatchAccuracy = totalIterationSuperSetCount / ((double) arrivalTimeInMins / NEARBY_MINUTES);
                    bestMatchIteration = totalIterationSuperSetCount - bestMatchAccuracy;
                } else {
                    // The threshold uses long division: a 15000 m baseline gives 15000/150 = 100,
                    // so the customer must be at most 14900 m away.
                    if (!MellaViaUtility.isCustomerNearby(getOrderData()) && (distanceMatrixElement.duration.inSeconds <= NEARBY_MINUTES * 60) && (distanceMatrixElement.distance.inMeters <= (firstTimeUserDistance - firstTimeUserDistance / 150))) { // If the time to reach is within the nearby minutes and at least 1/150 of the first time distance is covered, then we mark it for nearby state
                        updateCustomerState("nearby", distanceMatrixElement.distance.inMeters, distanceMatrixElement.duration.inSeconds, location);
                    } else if (!MellaViaUtility.isCustomerEnroute(getOrderData()) && (distanceMatrixElement.distance.inMeters <= (firstTimeUserDistance - firstTimeUserDistance / 150))) {// If at least 1/150 of the first time distance is covered, then we mark it enroute
                        updateCustomerState("enroute", distanceMatrixElement.distance.inMeters, distanceMatrixElement.duration.inSeconds, location);
                    }
                }
            }

            @Override
            public void onDistanceEvaluationFailed(String errorMessage) {

            }
        };
        // The matrix request runs on a new thread with the fix captured here; its result reaches
        // the callback above.
        new Thread(() -> new DistanceMatrixWrapper(apiKey, distanceMatrixCallback).evaluateDistanceMatrix(new LatLng(location.getLatitude(), location.getLongitude()), storeLocation)).start();
    }

    /**
     * Removes location updates from the FusedLocationApi.
     */
    final void removeLocationUpdates() {
        // Unsubscribes and disconnects only when a Pusher client exists; the final
        // setOrderData(null) makes any later fixes be ignored.
        try {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            if (pusher != null) {
                pusher.unsubscribe(channelName);
                pusher.disconnect();
            }
            stopForeground(true);
            stopSelf();
            setOrderData(null);
        } catch (Exception exception) {
            if (!BaseReactApplication.getInstance().isDebug()) {
                exception.printStackTrace();
            }
        }
    }


    /**
     * Interval and fastest interval are both UPDATE_INTERVAL; without fine-location permission no
     * updates are requested and no error is raised.
     */
    private void requestLocationUpdates() {
        LocationRequest mLocationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(UPDATE_INTERVAL).setFastestInterval(UPDATE_INTERVAL).setSmallestDisplacement(DISPLACEMENT);
        if (ContextCompat.checkSelfPermission(BaseReactApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Callbacks are delivered on the main looper.
            fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, this.locationCallback, Looper.getMainLooper());
        }
    }


    public String getActivatedServiceOrderId() {
        // Returns null when no order is loaded; the id is used in the PUT URL, the bound event
        // name and the client event name.
        return orderData != null ? getOrderData().getGalberiaOrderId() : null;
    }

    private void setMellaViaOrderData(JSONObject orderData) {
        if (orderData != null) {
            // The JSON is turned back into a string and parsed into an Order by the utility.
            setOrderData(MellaViaUtility.getInstance(appContext).getOrderObject(String.valueOf(orderData)));
        }
    }

    /**
     * Binds only when the channel is already subscribed, and forwards each event's data to the
     * React Native layer as a user status change.
     */
    public void bindToEvents(String eventName) {
        if (privateChannel != null && privateChannel.isSubscribed()) {
            privateChannel.bind(eventName, new PrivateChannelEventListener() {
                @Override
                public void onEvent(PusherEvent event) {
                    try {
                        MellaViaEvents.emitUserStatusChange(((BaseReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), event.getData());
                    } catch (Exception exception) {
                        if (!BaseReactApplication.getInstance().isDebug()) {
                            exception.printStackTrace();
                        }
                    }
                }

                @Override
                public void onSubscriptionSucceeded(String channelName) {
                }

                @Override
                public void onAuthenticationFailure(String message, Exception e) {
                }
            });
        }
    }

    /**
     * Sends the fix as a client event named "client-order_<id>", with event_type
     * "customer_<status>" and a customer_status object; nothing is sent until the channel is
     * subscribed.
     */
    private void triggerLocationServer(Location location) {
        try {
            String userCurrentStatus = getOrderData().getCustomerStatus().getStatus();
            if (privateChannel != null && privateChannel.isSubscribed()) {
                JSONObject pusherData = new JSONObject();
                JSONObject user_location = new JSONObject();
                user_location.put("lat", location.getLatitude());
                user_location.put("long", location.getLongitude());
                user_location.put("status", userCurrentStatus);
                user_location.put("location_service", true);
                pusherData.put("customer_status", user_location);
                pusherData.put("event_type", "customer_"+userCurrentStatus);
                privateChannel.trigger("client-order_" + getActivatedServiceOrderId(), pusherData.toString());
            }
        } catch (Exception exception) {
            if (!BaseReactApplication.getInstance().isDebug()) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Builds a user_location body with the current status and availability flag and sends it with
     * makeUpdateCustomerStateCall. If orderData is null the status lookup throws and nothing is
     * sent.
     */
    private void updateLocationStatus(boolean isLocationAvailable, boolean callFromNotification) {
        try {
            String userCurrentStatus = getOrderData().getCustomerStatus().getStatus();
            JSONObject userLocationWrapper = new JSONObject();
            JSONObject userLocation = new JSONObject();
            // location is only sent when available and allowed for the current state
            if (location != null && isLocationAvailable && (enableLocationData || userCurrentStatus.equals("arrived") || userCurrentStatus.equals("nearby"))) {
                userLocation.put("lat", location.getLatitude());
                userLocation.put("long", location.getLongitude());
            }
            userLocation.put("status", userCurrentStatus);
            userLocation.put("location_service", isLocationAvailable);
            userLocationWrapper.put("user_location", userLocation);
            makeUpdateCustomerStateCall(userLocationWrapper, callFromNotification);
        } catch (Exception exception) {
            // On the stop path, teardown still happens when the payload cannot be built, so the
            // stop action always ends tracking.
            if (callFromNotification) {
                removeLocationUpdates();
            }
            if (!BaseReactApplication.getInstance().isDebug()) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the status equals the current one, which prevents repeated PUTs for the
     * same state.
     */
    public void updateCustomerState(String status, long distance, long arrival_time, Location location) {
        try {
            if (!status.equals(getOrderData().getCustomerStatus().getStatus())) {
                // Set before the request is sent so that fixes arriving meanwhile skip the state
                // checks.
                statusUpdateInFlight = true;
                JSONObject userLocation = new JSONObject();
                JSONObject userLocationWrapper = new JSONObject();
                if(enableLocationData ||(status.equals("arrived") || status.equals("nearby"))){ // if the flag (allow_location_before_nearby) is enabled, we honor it; otherwise the location is only sent on arrived or nearby state
                    userLocation.put("lat", location.getLatitude());
                    userLocation.put("long", location.getLongitude());
                }
                userLocation.put("status", status);
                // Values are sent as strings: 1500 m becomes "1.5" km and 30 s becomes "0.5" min.
                userLocation.put("distance", distance / 1000f + "");
                userLocation.put("arrival_time", arrival_time / 60f + "");
                userLocation.put("location_service", true);

                userLocationWrapper.put("user_location", userLocation);
                makeUpdateCustomerStateCall(userLocationWrapper, false);
            }
        } catch (Exception exception) {
            if (!BaseReactApplication.getInstance().isDebug()) {
                exception.printStackTrace();
            }
            // Clearing the flag here keeps a failed request build from blocking all later state
            // changes.
            statusUpdateInFlight = false;
        }
    }

    /**
     * Runs the PUT to /api/mobile/orders/<id> on a new thread; a successful reply becomes the new
     * orderData.
     */
    public void makeUpdateCustomerStateCall(JSONObject userLocationWrapper, final boolean callFromNotification) {
        Runnable runnable = () -> {
            try {
                String apiURL = AppUtils.getBaseUrl() + "/api/mobile/orders/" + getActivatedServiceOrderId();
                HttpServiceInteractor httpServiceInteractor = new HttpServiceInteractor(appContext);
                httpServiceInteractor.putJSONObjectRequest(apiURL, userLocationWrapper, new Callback() {
                    @Override
                    public void onFailure(@NotNull Call call, @NotNull IOException e) {
                        // A network failure clears the flag so the next fix can try again; a stop
                        // request still tears down.
                        statusUpdateInFlight = false;
                        if (callFromNotification) {
                            removeLocationUpdates();
                        }
                    }

                    @Override
                    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                        try {
                            if (response.isSuccessful() && response.body() != null) {
                                // Only 200 and 201 replies with a non-empty body replace the
                                // order; other successful codes are ignored.
                                if (response.code() == 200 || response.code() == 201) {
                                    String resultString = response.body().string();
                                    if(!TextUtils.isEmpty(resultString)) {
                                        Order updatedorderData = MellaViaUtility.getInstance(appContext).getOrderObject(resultString);
                                        // The new status is what later fixes and
                                        // updateCustomerState compare against.
                                        setOrderData(updatedorderData);
                                        // Reaching arrived ends tracking as soon as the server
                                        // confirms it.
                                        if(MellaViaUtility.isCustomerArrived(getOrderData())){
                                            removeLocationUpdates();
                                        }
                                        MellaViaUtility.getInstance(appContext).logFirebaseEvent(updatedorderData, true);
                                        try {
                                            MellaViaEvents.emitUserStatusChange(((BaseReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager().getCurrentReactContext(), resultString);
                                        } catch (Exception exception) {
                                            if (!BaseReactApplication.getInstance().isDebug()) {
                                                exception.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        } finally {
                            // The flag is cleared for every response, including error codes and
                            // a body that fails to read or parse.
                            statusUpdateInFlight = false;
                            response.body().close();
                            // On the stop path, teardown follows the reply whatever its outcome.
                            if (callFromNotification) {
                                removeLocationUpdates();
                            }
                        }
                    }
                });
            } catch (Exception exception) {
                // A failure before the request is sent leaves statusUpdateInFlight unchanged.
                if (!BaseReactApplication.getInstance().isDebug()) {
                    exception.printStackTrace();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Tapping the notification opens the main activity; its stop action sends the stopService
     * extra back to onStartCommand. Both PendingIntents use request code 0 with
     * FLAG_UPDATE_CURRENT.
     */
    protected Notification getNotification() {
        Intent activityIntent = new Intent(BaseReactApplication.getInstance(), BaseReactActivity.class);

        PendingIntent activityPendingIntent = PendingIntent.getActivity(BaseReactApplication.getInstance(), 0, activityIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopIntent = new Intent(BaseReactApplication.getInstance(), LocationService.class);
        stopIntent.putExtra("stopService", true);
        PendingIntent stopPendingIntent = PendingIntent.getService(BaseReactApplication.getInstance(), 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder alerts = new Notification.Builder(BaseReactApplication.getInstance())
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getString(R.string.pickup_notification_title))
                .setContentText(getString(R.string.pickup_notification_message))
                .setContentIntent(activityPendingIntent)
                .addAction(R.drawable.notification_icon, appContext.getString(R.string.pickup_notification_stop_button), stopPendingIntent)
                .setPriority(Notification.PRIORITY_MIN)
                .setShowWhen(true)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOngoing(true);

        // From Android O a notification needs a channel, so a low-importance channel is created
        // before it is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(MellaViaConstants.NOTIFICATION_CHANNEL_ID,
                    MellaViaConstants.CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            alerts.setChannelId(MellaViaConstants.NOTIFICATION_CHANNEL_ID);
        }
        // BigTextStyle lets the message expand beyond a single line.
        return new Notification.BigTextStyle(alerts).build();
    }

    @Nullable
    public Order getOrderData() {
        return orderData;
    }

    public void setOrderData(Order orderData) {
        this.orderData = orderData;
    }
}
