/*
 * Maps each of the SDK's three location permission states to the matching lowercase API enum
 * constant and back, one to one in both directions.
 */
@file:JvmName("LocationPermissionStateKt")

package com.radiusnetworks.flybuy.sdk.data.location

import com.radiusnetworks.flybuy.api.model.LocationPermissionState as ApiLocationPermissionState

fun LocationPermissionState.toApiLocationPermissionState(): ApiLocationPermissionState {
    // The when is an expression with no else branch, so a new LocationPermissionState constant
    // stops compilation here until it is mapped.
    return when(this) {
        LocationPermissionState.AUTHORIZED_ALWAYS -> ApiLocationPermissionState.authorized_always
        LocationPermissionState.AUTHORIZED_WHEN_IN_USE -> ApiLocationPermissionState.authorized_when_in_use
        LocationPermissionState.DENIED -> ApiLocationPermissionState.denied
    }
}

fun ApiLocationPermissionState.toLocationPermissionState(): LocationPermissionState {
    // Likewise exhaustive over the API enum, so the two directions must be kept in step.
    return when(this) {
        ApiLocationPermissionState.authorized_always -> LocationPermissionState.AUTHORIZED_ALWAYS
        ApiLocationPermissionState.authorized_when_in_use -> LocationPermissionState.AUTHORIZED_WHEN_IN_USE
        ApiLocationPermissionState.denied -> LocationPermissionState.DENIED
    }
}
