/*
 * Turns an API geofence into a CircularRegion, parsing its text coordinates and returning null
 * when either one does not parse.
 */
@file:JvmName("CircularRegionKt")

package com.radiusnetworks.flybuy.sdk.data.location

import com.radiusnetworks.flybuy.api.model.Geofence

fun Geofence.toCircularRegion(): CircularRegion? {
    val lat = latitude.toDoubleOrNull() ?: return null
    val lon = longitude.toDoubleOrNull() ?: return null
    return CircularRegion(
        latitude = lat,
        longitude = lon,
        radius = radiusMeters
    )
}
