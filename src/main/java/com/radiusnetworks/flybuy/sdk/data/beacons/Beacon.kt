package com.radiusnetworks.flybuy.sdk.data.beacons

import java.util.UUID

/**
 * An iBeacon seen in a scan: its identifiers (major and minor are 16-bit unsigned) and signal
 * strength.
 */
@ExperimentalUnsignedTypes
data class Beacon(
    val uuid: UUID,
    val major: UShort,
    val minor: UShort,
    val rssi: Int
)
