package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

/**
 * The app's configuration: an upgrade notice, if any, and the nearby-sites feature URL.
 */
data class AppData(
    val upgrade: AppDataUpgrade? = null,
    @SerializedName("nearby_sites_feature_url") val nearbySitesFeatureUrl: String? = null,
)

data class AppDataUpgrade(
    val required: Boolean? = null,
    val url: String? = null,
    val message: String? = null,
)
