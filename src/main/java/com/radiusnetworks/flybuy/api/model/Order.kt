package com.radiusnetworks.flybuy.api.model

import androidx.annotation.RestrictTo
import com.google.gson.annotations.SerializedName

/**
 * An order as the API sends it. Instants are ISO-8601 text, the pickup window is "start/end".
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal data class Order(
    val id: Int,
    val type: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("arrived_at") val arrivedAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String? = null,
    @SerializedName("redeemed_at") val redeemedAt: String? = null,
    @SerializedName("eta_at") val etaAt: String? = null,
    @SerializedName("customer_state") val customerState: String? = null,
    val state: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("display_detail") val displayDetail: String? = null,
    @SerializedName("partner_identifier") val partnerIdentifier: String? = null,
    @SerializedName("redemption_code") val redemptionCode: String? = null,
    @SerializedName("customer_id") val customerId: String? = null,
    @SerializedName("pickup_window") val pickupWindow: String? = null,
    @SerializedName("pickup_type") val pickupType: String? = null,
    val site: Site? = null,
    val customer: OrderCustomer? = null,
    @SerializedName("push_token") val pushToken: String? = null
)

/**
 * The customer details an order carries.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal data class OrderCustomer(
    val name: String? = null,
    val phone: String? = null,
    @SerializedName("car_type") val carType: String? = null,
    @SerializedName("car_color") val carColor: String? = null,
    @SerializedName("license_plate") val licensePlate: String? = null
)
