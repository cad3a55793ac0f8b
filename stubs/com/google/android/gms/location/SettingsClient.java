// Stand-in for Play services location's SettingsClient: checks the device's location settings
// against the requests. A high-accuracy request needs the GPS provider on, any other request the
// GPS or network provider. When the settings fall short the task fails with a real
// ResolvableApiException (RESOLUTION_REQUIRED) whose resolution opens the device's location
// settings, as the device's dialog would.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    private final Context context;

    SettingsClient(Context context) {
        this.context = context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = DeviceLocation.locationManager(context);
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean needsGps = false;
        for (LocationRequest locationRequest : request.getLocationRequests()) {
            if (locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY) {
                needsGps = true;
            }
        }
        if (needsGps ? gps : (gps || network)) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        PendingIntent resolution = PendingIntent.getActivity(context, 0, settings,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Status status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                "Location settings are not satisfied", resolution);
        return Tasks.forException(new ResolvableApiException(status));
    }
}
