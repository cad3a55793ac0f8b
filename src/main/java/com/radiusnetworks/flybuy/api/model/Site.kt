package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

/**
 * A site as the API sends it; latitude and longitude are text.
 */
data class Site(
    val id: Int,
    val name: String?,
    val phone: String?,
    @SerializedName("street_address") val streetAddress: String?,
    @SerializedName("full_address") val fullAddress: String?,
    val locality: String?,
    val region: String?,
    val country: String?,
    @SerializedName("postal_code") val postalCode: String?,
    val latitude: String?,
    val longitude: String?,
    @SerializedName("cover_photo_url") val coverPhotoUrl: String?,
    @SerializedName("icon_url") val iconUrl: String?,
    val instructions: String?,
    val description: String?,
    @SerializedName("partner_identifier") val partnerIdentifier: String?,
    val geofence: Geofence?
)
