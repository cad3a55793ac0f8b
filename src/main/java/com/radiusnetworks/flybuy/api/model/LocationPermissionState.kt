package com.radiusnetworks.flybuy.api.model

/**
 * The constant names are the API values.
 */
enum class LocationPermissionState {
    authorized_always,
    authorized_when_in_use,
    denied
}
