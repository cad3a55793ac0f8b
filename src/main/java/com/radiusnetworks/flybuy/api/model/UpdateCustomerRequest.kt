package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

/**
 * Changes only the customer's details; the consent given at creation stays.
 */
internal data class UpdateCustomerRequest(val data: UpdateCustomerRequestData)

internal data class UpdateCustomerRequestData(
    val name: String,
    val phone: String? = null,
    @SerializedName("car_type") val carType: String? = null,
    @SerializedName("car_color") val carColor: String? = null,
    @SerializedName("license_plate") val licensePlate: String? = null,
)
