// Stand-in for Play services location: the device's geofence monitor. It keeps the app's regions,
// and while any are registered it watches the device's android.location.LocationManager (GPS
// provider). When a location enters a region (or leaves it, for geofences asking for exits) it
// sends that region's pending intent with the transition and the triggering geofences, which
// GeofencingEvent.fromIntent reads. A region's first location counts as a
// transition only for the request's initial trigger; until then its state is unknown.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class GeofenceMonitor implements LocationListener {

    private static final String TAG = "GeofenceMonitor";
    private static final int MAX_GEOFENCES = 100;
    private static final int MAX_PENDING_INTENTS = 5;

    private final Context context;
    private final LocationManager manager;
    /** Registered regions by request id (adding an id again replaces it). */
    private final Map<String, Region> regions = new LinkedHashMap<>();
    private boolean watching;

    GeofenceMonitor(Context context, LocationManager manager) {
        this.context = context;
        this.manager = manager;
    }

    synchronized Task<Void> add(GeofencingRequest request, PendingIntent pendingIntent) {
        // Availability, and all later updates, rest on the GPS provider alone in this stub; Play
        // services geofencing works from its fused location (network as well as GPS) and fails
        // with GEOFENCE_NOT_AVAILABLE when the user turns location access off.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return failure(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE);
        }
        Set<String> ids = new HashSet<>(regions.keySet());
        Set<PendingIntent> intents = new HashSet<>();
        for (Region region : regions.values()) {
            intents.add(region.pendingIntent);
        }
        for (Geofence geofence : request.getGeofences()) {
            ids.add(geofence.getRequestId());
        }
        intents.add(pendingIntent);
        if (ids.size() > MAX_GEOFENCES) {
            return failure(GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES);
        }
        if (intents.size() > MAX_PENDING_INTENTS) {
            return failure(GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS);
        }
        for (Geofence geofence : request.getGeofences()) {
            regions.put(geofence.getRequestId(), new Region(geofence, pendingIntent, request.getInitialTrigger()));
        }
        if (!watching) {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this, Looper.getMainLooper());
            watching = true;
        }
        Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (last != null) {
            check(last);
        }
        return Tasks.forResult(null);
    }

    synchronized Task<Void> remove(PendingIntent pendingIntent) {
        regions.values().removeIf(region -> region.pendingIntent.equals(pendingIntent));
        stopWatchingIfEmpty();
        return Tasks.forResult(null);
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        check(location);
    }

    private void check(Location location) {
        // triggered geofences per pending intent and transition, each sent once
        Map<PendingIntent, Map<Integer, List<Geofence>>> triggered = new LinkedHashMap<>();
        for (Region region : regions.values()) {
            Geofence geofence = region.geofence;
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                    geofence.getLatitude(), geofence.getLongitude(), distance);
            boolean inside = distance[0] <= geofence.getRadius();
            int transition;
            if (region.inside == null) {
                transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                // a region's first location reports only what the request's initial trigger asks for
                if ((region.initialTrigger & transition) == 0) {
                    transition = 0;
                }
            } else if (inside != region.inside) {
                transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            } else {
                transition = 0;
            }
            region.inside = inside;
            if (transition != 0 && (geofence.getTransitionTypes() & transition) != 0) {
                triggered.computeIfAbsent(region.pendingIntent, intent -> new LinkedHashMap<>())
                        .computeIfAbsent(transition, type -> new ArrayList<>()).add(geofence);
            }
        }
        for (Map.Entry<PendingIntent, Map<Integer, List<Geofence>>> entry : triggered.entrySet()) {
            for (Map.Entry<Integer, List<Geofence>> event : entry.getValue().entrySet()) {
                send(entry.getKey(), event.getKey(), event.getValue());
            }
        }
    }

    private void send(PendingIntent pendingIntent, int transition, List<Geofence> geofences) {
        int n = geofences.size();
        String[] ids = new String[n];
        double[] latitudes = new double[n];
        double[] longitudes = new double[n];
        float[] radii = new float[n];
        int[] types = new int[n];
        for (int i = 0; i < n; i++) {
            Geofence geofence = geofences.get(i);
            ids[i] = geofence.getRequestId();
            latitudes[i] = geofence.getLatitude();
            longitudes[i] = geofence.getLongitude();
            radii[i] = geofence.getRadius();
            types[i] = geofence.getTransitionTypes();
        }
        Intent fillIn = new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putExtra(GeofencingEvent.EXTRA_REQUEST_IDS, ids)
                .putExtra(GeofencingEvent.EXTRA_LATITUDES, latitudes)
                .putExtra(GeofencingEvent.EXTRA_LONGITUDES, longitudes)
                .putExtra(GeofencingEvent.EXTRA_RADII, radii)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION_TYPES, types);
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            // the app cancelled its intent: the device drops its geofences
            Log.w(TAG, "pending intent cancelled, removing its geofences", e);
            regions.values().removeIf(region -> region.pendingIntent.equals(pendingIntent));
            stopWatchingIfEmpty();
        }
    }

    private void stopWatchingIfEmpty() {
        if (watching && regions.isEmpty()) {
            manager.removeUpdates(this);
            watching = false;
        }
    }

    private static Task<Void> failure(int statusCode) {
        return Tasks.forException(new ApiException(new Status(statusCode, GeofenceStatusCodes.getStatusCodeString(statusCode))));
    }

    private static final class Region {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        Boolean inside;

        Region(Geofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }
    }
}
