/*
 * Shared constants for the pickup location feature: the request code for the settings dialog, API
 * paths, JSON and preference keys, the error codes JavaScript receives on rejection, and the
 * notification channel names.
 */
package com.mellavia.helper;

public class MellaViaConstants {
    /**
     * Request code sent with the resolution dialog and matched in onActivityResult; any other flow
     * of the host activity that reuses 42 would be handled as a settings result.
     */
    public static final int REQUEST_CHECK_SETTINGS = 42;
    /**
     * Same strings as the literal map keys read in MellaViaModule, so changing a value here
     * does not change those reads.
     */
    public static final String HAS_ACTIVE_ORDER = "hasActiveOrder";
    public static final String GALBERIA_ORDER_DATA = "orderData";
    public static final String GALBERIA_ORDER_ID = "galberia_order_id";
    /**
     * GET_ORDER and UPDATE_CUSTOMER_STATUS hold the same path; the order id goes after the
     * trailing slash, and only the HTTP method tells the two requests apart.
     */
    public static final String GET_ORDER = "/api/mobile/orders/";
    public static final String UPDATE_CUSTOMER_STATUS = "/api/mobile/orders/";
    public static final String PUSHER_AUTH = "/api/mobile/pusher/auth";
    public static final String STATUS = "status";
    public static final String EVENT_TYPE = "event_type";
    public static final String ARRIVAL_TIME = "arrival_time";
    public static final String CUSTOMER_STATUS = "customer_status";
    /**
     * Codes used as the first argument of promise.reject: ERR00 for a denial, ERR01 when settings
     * cannot change, ERR02 when the dialog fails to open, ERR03 for internal errors including a
     * missing activity.
     */
    public static final String ERR_USER_DENIED_CODE = "ERR00";
    public static final String ERR_SETTINGS_CHANGE_UNAVAILABLE_CODE = "ERR01";
    public static final String ERR_FAILED_OPEN_DIALOG_CODE = "ERR02";
    public static final String ERR_INTERNAL_ERROR = "ERR03";
    /**
     * The channel id and the channel name hold the same value.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "Location Service";
    public static final String CHANNEL_NAME = "Location Service";
    public static final String LOCATION_DATA = "locationData";
    public static final String UPDATE_INTERVAL = "updateInterval";
    public static final String ARRIVAL_RADIUS = "arrivalRadius";
    public static final String DISPLACEMENT = "displacement";
    public static final String NEARBY_MINUTES = "nearbyMinutes";
    public static final String NEAR_BY = "nearby";
    public static final String PUSHER_APP_KEY = "pusher_app_key";
    public static final String PUSHER_CLUSTER = "pusher_cluster";
    public static final String STORE_LAT = "storeLat";
    public static final String STORE_LONG = "storeLong";
    public static final String EN_ROUTE = "enroute";
    public static final String ARRIVED = "arrived";
    public static final String DISTANCE = "distance";
    public static final String LOCATION_SERVICE = "location_service";
    public static final String USER_LOCATION = "user_location";
    public static final String LATITUDE = "lat";
    public static final String LONGITUDE = "long";
    /**
     * Preference key removed after each service start and stop.
     */
    public static final String ORDER_SERVICE_PENDING = "ORDER_SERVICE_PENDING";
    /**
     * The CARD_ keys are snake_case, separate from the camelCase keys above, for example
     * arrival_radius beside arrivalRadius, and the two sets are not interchangeable.
     */
    public static final String CARD_ARRIVAL_RADIUS = "arrival_radius";
    public static final String CARD_PUSHER_APP_KEY = "pickup_pusher_app_key";
    public static final String CARD_PUSHER_APP_CLUSTER = "pickup_pusher_cluster";
    public static final String CARD_NEARBY_MIN = "nearby_minutes";
    public static final String CARD_LOCATIONS = "locations";
    public static final String CARD_LOCATIONS_EXTRA = "location_extra";
    public static final String CARD_STORE_LAT = "latitude";
    public static final String CARD_STORE_LONG = "longitude";
    public static final String PRIVATE_CHANNEL_NAME = "channel_name";
    public static final String ALLOW_LOCATION_BEFORE_NEARBY = "allow_location_before_nearby";
    public static final String GEOCODE_API_KEY = "android_geocode_api_key";
}
