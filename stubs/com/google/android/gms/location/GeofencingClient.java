// Stand-in for Play services location's GeofencingClient: adds and removes the app's geofences on
// the device's geofence monitor (GeofenceMonitor), which watches the device's location and sends
// the pending intent when a region is entered.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.tasks.Task;

public class GeofencingClient {

    private final Context context;

    GeofencingClient(Context context) {
        this.context = context;
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        return DeviceLocation.monitor(context).add(request, pendingIntent);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        return DeviceLocation.monitor(context).remove(pendingIntent);
    }
}
