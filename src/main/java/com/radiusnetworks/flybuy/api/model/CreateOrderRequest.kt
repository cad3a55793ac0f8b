/*
 * Request body for creating an order: a site id, a partner identifier and flat customer_ fields,
 * all under a top-level data key.
 */
package com.radiusnetworks.flybuy.api.model

import androidx.annotation.RestrictTo
import com.google.gson.annotations.SerializedName

/**
 * Nullable fields such as customer_phone, pickup_window, state and pickup_type are left out of the
 * JSON when null, since Gson skips nulls by default.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal data class CreateOrderRequest(val data: CreateOrderRequestData)

/**
 * A new order for a site; the customer details travel flat with the customer_ prefix.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal data class CreateOrderRequestData(
    @SerializedName("site_id") val siteId: Int,
    @SerializedName("partner_identifier") val partnerIdentifier: String,
    @SerializedName("customer_name") val customerName: String,
    @SerializedName("customer_phone") val customerPhone: String?,
    @SerializedName("customer_car_type") val customerCarType: String,
    @SerializedName("customer_car_color") val customerCarColor: String,
    @SerializedName("customer_license_plate") val customerLicensePlate: String,
    @SerializedName("pickup_window") val pickupWindow: String?,
    val state: String?,
    @SerializedName("pickup_type") val pickupType: String?
)
