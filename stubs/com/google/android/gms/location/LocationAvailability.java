// Stand-in for Play services location's LocationAvailability: whether the fused provider can
// currently deliver locations (here: whether the device's GPS provider is on).
package com.google.android.gms.location;

public final class LocationAvailability {

    private final boolean available;

    LocationAvailability(boolean available) {
        this.available = available;
    }

    public boolean isLocationAvailable() {
        return available;
    }
}
