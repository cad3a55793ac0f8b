package com.radiusnetworks.flybuy.sdk.data.order

import com.radiusnetworks.flybuy.sdk.data.room.domain.Order

/**
 * The orders kept on the device.
 */
internal interface LocalOrdersRepository {
    fun getAll(): List<Order>

    fun get(id: Int): Order?

    /** Adds the orders, replacing any stored under the same id. */
    fun insert(vararg orders: Order)

    /** Makes [orders] the whole store. */
    fun replaceAll(orders: List<Order>)
}
