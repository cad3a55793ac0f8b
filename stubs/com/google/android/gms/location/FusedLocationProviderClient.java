// Stand-in for Play services location's fused location provider client. Updates are handed on to
// the device's android.location.LocationManager (GPS provider): every location it reports reaches
// the callback as a LocationResult, and the provider being switched on or off reaches it as a
// LocationAvailability. Registrations are kept per callback, like the device service does, so a
// later client can remove them.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    /** Active registrations: callback -> the listener standing for it on the LocationManager. */
    private static final Map<LocationCallback, Registration> REGISTRATIONS = new HashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationManager manager = DeviceLocation.locationManager(context);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onProviderEnabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(true));
            }

            @Override
            public void onProviderDisabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(false));
            }
        };
        // Every location is handed on: the device decides how often it reports.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener,
                looper != null ? looper : Looper.getMainLooper());
        synchronized (REGISTRATIONS) {
            REGISTRATIONS.put(callback, new Registration(manager, listener));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Registration registration;
        synchronized (REGISTRATIONS) {
            registration = REGISTRATIONS.remove(callback);
        }
        if (registration != null) {
            registration.manager.removeUpdates(registration.listener);
        }
        return Tasks.forResult(null);
    }

    private static final class Registration {
        final LocationManager manager;
        final LocationListener listener;

        Registration(LocationManager manager, LocationListener listener) {
            this.manager = manager;
            this.listener = listener;
        }
    }
}
