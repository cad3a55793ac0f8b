@file:JvmName("OpenOrdersKt")

package com.radiusnetworks.flybuy.sdk.data.order

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerState
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order

/**
 * An order is open until it is cancelled, completed or gone, or its customer has completed the
 * pickup.
 */
internal fun Order.isOpen(): Boolean =
    orderState != OrderState.CANCELLED && orderState != OrderState.COMPLETED &&
        orderState != OrderState.GONE && customerState != CustomerState.COMPLETED

/**
 * The open orders of each list this LiveData gives.
 */
fun LiveData<List<Order>>.open(): LiveData<List<Order>> =
    Transformations.map(this) { orders -> orders.filter { it.isOpen() } }
