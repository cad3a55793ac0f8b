package com.radiusnetworks.flybuy.sdk.data.location

/**
 * The app's location permission as the SDK reports it in permission-update events.
 */
enum class LocationPermissionState {
    AUTHORIZED_ALWAYS,
    AUTHORIZED_WHEN_IN_USE,
    DENIED
}
