package com.radiusnetworks.flybuy.sdk.data.room.domain

import androidx.room.Embedded
import androidx.room.Relation

/**
 * An order with the beacon regions whose order_id is its id.
 */
class OrderAndBeaconRegions {
    @Embedded
    @JvmField
    var order: Order? = null

    @Relation(parentColumn = "id", entityColumn = "order_id")
    var beaconRegions: List<BeaconRegion> = emptyList()
}
