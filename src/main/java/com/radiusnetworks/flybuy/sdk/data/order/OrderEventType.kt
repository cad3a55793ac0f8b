/*
 * Lists the kinds of order event and maps each one onto the API's own event type.
 */
@file:JvmName("OrderEventTypeKt")

package com.radiusnetworks.flybuy.sdk.data.order

import com.radiusnetworks.flybuy.api.model.OrderEventType as ApiOrderEventType

/**
 * What an order event reports.
 */
enum class OrderEventType {
    LOCATION_UPDATE,
    CUSTOMER_STATE_UPDATED,
    STATE_UPDATED,
    PERMISSION_UPDATE
}

/**
 * The when covers every constant with no else, so adding a constant stops compilation until it is
 * mapped here.
 */
internal fun OrderEventType.toApiOrderEventType(): ApiOrderEventType {
    return when (this) {
        OrderEventType.LOCATION_UPDATE -> ApiOrderEventType.locationUpdate
        OrderEventType.CUSTOMER_STATE_UPDATED -> ApiOrderEventType.customerStateUpdated
        OrderEventType.STATE_UPDATED -> ApiOrderEventType.stateUpdated
        OrderEventType.PERMISSION_UPDATE -> ApiOrderEventType.permissionUpdate
    }
}
