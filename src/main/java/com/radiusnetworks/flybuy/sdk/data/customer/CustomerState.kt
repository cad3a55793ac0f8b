package com.radiusnetworks.flybuy.sdk.data.customer

/**
 * Where the customer stands on the way to a pickup.
 */
enum class CustomerState {
    CREATED,
    EN_ROUTE,
    NEARBY,
    WAITING,
    ARRIVED,
    COMPLETED,
    UNKNOWN,
}
