// Stand-in for Play services location's LocationCallback: receives fused location results and
// availability changes. Subclasses override what they need.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
