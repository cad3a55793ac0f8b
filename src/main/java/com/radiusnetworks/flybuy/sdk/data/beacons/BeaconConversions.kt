/*
 * Maps a scanned beacon to the API model; UShort major and minor widen to Int.
 */
@file:JvmName("BeaconKt")

package com.radiusnetworks.flybuy.sdk.data.beacons

import com.radiusnetworks.flybuy.api.model.Beacon as ApiBeacon

@ExperimentalUnsignedTypes
fun Beacon.toApiBeacon(): ApiBeacon = ApiBeacon(uuid.toString(), major.toInt(), minor.toInt(), rssi)
