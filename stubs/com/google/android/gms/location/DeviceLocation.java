// Stand-in for Play services location: the part shared by the fused and geofencing clients, which
// on a device is the location service itself. Here it is the application's
// android.location.LocationManager (Robolectric's ShadowLocationManager drives it in tests).
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import java.util.Map;
import java.util.WeakHashMap;

final class DeviceLocation {

    /** Geofence monitors, one per device location service (a new one for each Robolectric test). */
    private static final Map<LocationManager, GeofenceMonitor> MONITORS = new WeakHashMap<>();

    private DeviceLocation() {
    }

    static LocationManager locationManager(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    static GeofenceMonitor monitor(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LocationManager manager = locationManager(app);
        synchronized (MONITORS) {
            GeofenceMonitor monitor = MONITORS.get(manager);
            if (monitor == null) {
                monitor = new GeofenceMonitor(app, manager);
                MONITORS.put(manager, monitor);
            }
            return monitor;
        }
    }
}
