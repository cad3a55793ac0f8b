@file:JvmName("OrderStateKt")

package com.radiusnetworks.flybuy.sdk.data.order

/**
 * The state of an order on the merchant's side. Stored as its ordinal: add new constants at the
 * end only.
 */
enum class OrderState {
    CREATED,
    READY,
    DELAYED,
    CANCELLED,
    COMPLETED,
    GONE,
    UNKNOWN
}

/**
 * Matching is exact and case-sensitive; any other string becomes UNKNOWN.
 */
fun String.toOrderState(): OrderState {
    return when (this) {
        "created" -> OrderState.CREATED
        "ready" -> OrderState.READY
        "delayed" -> OrderState.DELAYED
        "cancelled" -> OrderState.CANCELLED
        "completed" -> OrderState.COMPLETED
        "gone" -> OrderState.GONE
        else -> OrderState.UNKNOWN
    }
}

/**
 * Inverse of toOrderState for the six known states; UNKNOWN becomes an empty string.
 */
internal fun OrderState.toApiOrderState(): String {
    return when (this) {
        OrderState.CREATED -> "created"
        OrderState.READY -> "ready"
        OrderState.DELAYED -> "delayed"
        OrderState.CANCELLED -> "cancelled"
        OrderState.COMPLETED -> "completed"
        OrderState.GONE -> "gone"
        OrderState.UNKNOWN -> ""
    }
}
