package com.radiusnetworks.flybuy.api.model

/**
 * Wraps the order event details under a single data key for a request body.
 */
internal data class OrderEventRequest(val data: OrderEventRequestData)
