/*
 * Builds a location-update order event for the given order ID from a LocationWithBeaconUpdate,
 * converting each beacon with toApiBeacon.
 */
@file:JvmName("LocationWithBeaconUpdateKt")

package com.radiusnetworks.flybuy.sdk.data.location

import com.radiusnetworks.flybuy.api.model.OrderEventRequestData
import com.radiusnetworks.flybuy.api.model.OrderEventType
import com.radiusnetworks.flybuy.sdk.data.beacons.toApiBeacon
import kotlin.ExperimentalUnsignedTypes

@ExperimentalUnsignedTypes
fun LocationWithBeaconUpdate.toApiOrderEvent(orderId: Int): OrderEventRequestData {
    // Arguments are passed by name, so listing longitude before latitude does not swap them.
    return OrderEventRequestData(
        orderId = orderId,
        type = OrderEventType.locationUpdate,
        longitude = longitude,
        latitude = latitude,
        accuracy = accuracy,
        speed = speed,
        beacons = beacons.map { beacon -> beacon.toApiBeacon() },
    )
}
