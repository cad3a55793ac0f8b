package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

/**
 * One order event; only the fields of its type are set, the others stay null and are left out.
 */
data class OrderEventRequestData(
    @SerializedName("order_id") val orderId: Int,
    val type: OrderEventType,
    @SerializedName("customer_state") val customerState: String? = null,
    val state: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val accuracy: Float? = null,
    val speed: Float? = null,
    val beacons: List<Beacon>? = null,
    @SerializedName("location_permission_state") val locationPermissionState: LocationPermissionState? = null
)
