/*
 * Bundles one position fix with the beacons seen alongside it, and its secondary constructor
 * copies latitude, longitude, speed and accuracy straight out of an Android Location.
 */
package com.radiusnetworks.flybuy.sdk.data.location

import android.location.Location
import com.radiusnetworks.flybuy.sdk.data.beacons.Beacon
import kotlin.ExperimentalUnsignedTypes

@ExperimentalUnsignedTypes
data class LocationWithBeaconUpdate(
    val latitude: Double,
    val longitude: Double,
    val speed: Float,
    val accuracy: Float,
    val beacons: List<Beacon>
) {

    /**
     * Only these four Location values are kept, so altitude, bearing and time are dropped.
     */
    constructor(location: Location, beacons: List<Beacon>): this(
        latitude = location.latitude,
        longitude = location.longitude,
        speed = location.speed,
        accuracy = location.accuracy,
        beacons = beacons
    )

}
