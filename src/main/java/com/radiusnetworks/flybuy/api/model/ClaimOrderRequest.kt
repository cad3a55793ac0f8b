/*
 * Request body for claiming an order: the customer details nested under a top-level data key, with
 * snake_case names set by @SerializedName.
 */
package com.radiusnetworks.flybuy.api.model

import androidx.annotation.RestrictTo
import com.google.gson.annotations.SerializedName

/**
 * Lint flags any use of this envelope from outside the SDK's library group.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal data class ClaimOrderRequest(val data: ClaimOrderRequestData)

/**
 * The customer details the claiming customer gives the order.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal data class ClaimOrderRequestData(
    @SerializedName("customer_name") val customerName: String,
    @SerializedName("customer_phone") val customerPhone: String?,
    @SerializedName("customer_car_type") val customerCarType: String,
    @SerializedName("customer_car_color") val customerCarColor: String,
    @SerializedName("customer_license_plate") val customerLicensePlate: String,
    @SerializedName("pickup_type") val pickupType: String?
)
