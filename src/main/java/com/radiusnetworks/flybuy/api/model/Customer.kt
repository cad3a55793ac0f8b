package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

/**
 * A customer as the API returns it; token is the customer's own API token.
 */
data class Customer(
    val id: Int,
    val token: String? = null,
    val email: String? = null,
    val name: String? = null,
    val phone: String? = null,
    @SerializedName("car_type") val carType: String? = null,
    @SerializedName("car_color") val carColor: String? = null,
    @SerializedName("license_plate") val licensePlate: String? = null,
    @SerializedName("terms_of_service") val termsOfService: Boolean? = null,
    @SerializedName("age_verification") val ageVerification: Boolean? = null,
)
