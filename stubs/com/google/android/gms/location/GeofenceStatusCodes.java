// Stand-in for Play services location's GeofenceStatusCodes: why geofencing failed.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GeofenceStatusCodes extends CommonStatusCodes {

    /** Geofencing is not available now (the device's location is switched off). */
    public static final int GEOFENCE_NOT_AVAILABLE = 1000;
    /** The app would hold more than 100 geofences. */
    public static final int GEOFENCE_TOO_MANY_GEOFENCES = 1001;
    /** The app would use more than 5 different pending intents. */
    public static final int GEOFENCE_TOO_MANY_PENDING_INTENTS = 1002;

    private GeofenceStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case GEOFENCE_NOT_AVAILABLE:
                return "GEOFENCE_NOT_AVAILABLE";
            case GEOFENCE_TOO_MANY_GEOFENCES:
                return "GEOFENCE_TOO_MANY_GEOFENCES";
            case GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return "GEOFENCE_TOO_MANY_PENDING_INTENTS";
            default:
                return CommonStatusCodes.getStatusCodeString(statusCode);
        }
    }
}
