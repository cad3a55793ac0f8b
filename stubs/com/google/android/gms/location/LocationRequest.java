// Stand-in for Play services location's LocationRequest: what a caller asks of the fused
// location provider. Only the accuracy is read (by the settings check); the device decides how
// often it reports.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private int priority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        return this;
    }

    int getPriority() {
        return priority;
    }
}
