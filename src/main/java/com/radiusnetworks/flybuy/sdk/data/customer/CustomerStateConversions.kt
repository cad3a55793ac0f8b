/*
 * Converts API state strings to CustomerState and back; unmatched strings become UNKNOWN, and any
 * state not listed converts to an empty string, which in turn parses back to UNKNOWN.
 */
@file:JvmName("CustomerStateKt")

package com.radiusnetworks.flybuy.sdk.data.customer

/**
 * Matching is exact and case-sensitive, so "Arrived" yields UNKNOWN.
 */
internal fun String.toCustomerState() : CustomerState {
    return when (this) {
        "en_route" -> CustomerState.EN_ROUTE
        "nearby" -> CustomerState.NEARBY
        "waiting" -> CustomerState.WAITING
        "arrived" -> CustomerState.ARRIVED
        "created" -> CustomerState.CREATED
        "completed" -> CustomerState.COMPLETED
        else -> CustomerState.UNKNOWN
    }
}

internal fun CustomerState.toApiCustomerState() : String {
    return when (this) {
        CustomerState.CREATED -> "created"
        CustomerState.EN_ROUTE -> "en_route"
        CustomerState.NEARBY -> "nearby"
        CustomerState.ARRIVED -> "arrived"
        CustomerState.WAITING -> "waiting"
        CustomerState.COMPLETED -> "completed"
        else -> ""
    }
}
