@file:JvmName("OrderEventInfoKt")

package com.radiusnetworks.flybuy.sdk.data.order

import com.radiusnetworks.flybuy.api.model.OrderEventRequestData
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerState
import com.radiusnetworks.flybuy.sdk.data.customer.toApiCustomerState
import com.radiusnetworks.flybuy.sdk.data.location.LocationPermissionState
import com.radiusnetworks.flybuy.sdk.data.location.toApiLocationPermissionState

/**
 * One event for an order: a new customer state, a new order state or the location permission,
 * as its type says.
 */
data class OrderEventInfo(
    val orderId: Int,
    val type: OrderEventType,
    val customerState: CustomerState? = null,
    val orderState: OrderState? = null,
    val locationPermissionState: LocationPermissionState? = null,
)

internal fun OrderEventInfo.toApiOrderEvent(): OrderEventRequestData = OrderEventRequestData(
    orderId = orderId,
    type = type.toApiOrderEventType(),
    customerState = customerState?.toApiCustomerState(),
    state = orderState?.toApiOrderState(),
    locationPermissionState = locationPermissionState?.toApiLocationPermissionState(),
)
