// Stand-in for Play services location's GeofencingEvent: reads a geofence transition from the
// intent GeofenceMonitor sent (extras it wrote under the EXTRA_ names below).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    static final String EXTRA_ERROR_CODE = "gms.location.geofence.ERROR_CODE";
    static final String EXTRA_TRANSITION = "gms.location.geofence.TRANSITION";
    static final String EXTRA_REQUEST_IDS = "gms.location.geofence.REQUEST_IDS";
    static final String EXTRA_LATITUDES = "gms.location.geofence.LATITUDES";
    static final String EXTRA_LONGITUDES = "gms.location.geofence.LONGITUDES";
    static final String EXTRA_RADII = "gms.location.geofence.RADII";
    static final String EXTRA_TRANSITION_TYPES = "gms.location.geofence.TRANSITION_TYPES";

    private final int errorCode;
    private final int geofenceTransition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int geofenceTransition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.geofenceTransition = geofenceTransition;
        this.triggeringGeofences = triggeringGeofences;
    }

    /** The event an intent carries; null only for a null intent. */
    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        List<Geofence> geofences = null;
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            double[] latitudes = intent.getDoubleArrayExtra(EXTRA_LATITUDES);
            double[] longitudes = intent.getDoubleArrayExtra(EXTRA_LONGITUDES);
            float[] radii = intent.getFloatArrayExtra(EXTRA_RADII);
            int[] types = intent.getIntArrayExtra(EXTRA_TRANSITION_TYPES);
            geofences = new ArrayList<>();
            for (int i = 0; i < ids.length; i++) {
                geofences.add(new Geofence(ids[i], latitudes[i], longitudes[i], radii[i], types[i]));
            }
        }
        return new GeofencingEvent(
                intent.getIntExtra(EXTRA_ERROR_CODE, -1),
                intent.getIntExtra(EXTRA_TRANSITION, -1),
                geofences);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    /** A GeofenceStatusCodes code, or -1 when there is no error. */
    public int getErrorCode() {
        return errorCode;
    }

    /** GEOFENCE_TRANSITION_ENTER or _EXIT, or -1 when the event has none. */
    public int getGeofenceTransition() {
        return geofenceTransition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
