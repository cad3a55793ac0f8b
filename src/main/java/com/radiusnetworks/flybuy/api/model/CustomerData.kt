/*
 * Holds a customer's details for a JSON body, with Gson mapping the multi-word fields to
 * snake_case keys such as car_type.
 */
package com.radiusnetworks.flybuy.api.model

import androidx.annotation.RestrictTo
import com.google.gson.annotations.SerializedName

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal data class CustomerData(
    val name: String,
    val phone: String? = null,
    @SerializedName("car_type") val carType: String? = null,
    @SerializedName("car_color") val carColor: String? = null,
    @SerializedName("license_plate") val licensePlate: String? = null,
    @SerializedName("terms_of_service") val termsOfService: Boolean,
    @SerializedName("age_verification") val ageVerification: Boolean
)
