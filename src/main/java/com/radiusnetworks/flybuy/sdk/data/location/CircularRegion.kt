/*
 * Describes a circular area by its centre latitude and longitude plus a radius, which the geofence
 * conversion fills in meters.
 */
package com.radiusnetworks.flybuy.sdk.data.location

data class CircularRegion(
    val latitude: Double,
    val longitude: Double,
    val radius: Float
)
