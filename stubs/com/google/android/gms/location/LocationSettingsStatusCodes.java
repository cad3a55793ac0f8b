// Stand-in for Play services location's LocationSettingsStatusCodes: the status codes a location
// settings check fails with (RESOLUTION_REQUIRED comes from CommonStatusCodes).
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    /** The settings are not satisfied and no dialog can change them. */
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
