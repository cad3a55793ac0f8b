package com.radiusnetworks.flybuy.sdk.data.room.domain

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.location.toCircularRegion
import com.radiusnetworks.flybuy.api.model.Site as ApiSite

/**
 * A pickup site (table sites; embedded in orders with the prefix site_). Latitude and longitude
 * stay text as the API sends them; the geofence is embedded with the prefix geofence_.
 */
@Entity(tableName = "sites")
data class Site(
    @PrimaryKey val id: Int,
    val name: String?,
    val phone: String?,
    val streetAddress: String?,
    val fullAddress: String?,
    val locality: String?,
    val region: String?,
    val country: String?,
    val postalCode: String?,
    val latitude: String?,
    val longitude: String?,
    val coverPhotoUrl: String?,
    val iconUrl: String?,
    val instructions: String?,
    val description: String?,
    val partnerIdentifier: String?,
    @Embedded(prefix = "geofence_") val geofence: CircularRegion?,
) {
    constructor(apiSite: ApiSite) : this(
        apiSite.id,
        apiSite.name,
        apiSite.phone,
        apiSite.streetAddress,
        apiSite.fullAddress,
        apiSite.locality,
        apiSite.region,
        apiSite.country,
        apiSite.postalCode,
        apiSite.latitude,
        apiSite.longitude,
        apiSite.coverPhotoUrl,
        apiSite.iconUrl,
        apiSite.instructions,
        apiSite.description,
        apiSite.partnerIdentifier,
        apiSite.geofence?.toCircularRegion(),
    )
}
