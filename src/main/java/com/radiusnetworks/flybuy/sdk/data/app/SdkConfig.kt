/*
 * Holds SDK configuration: optional upgrade info and an optional nearby-sites URL.
 */
package com.radiusnetworks.flybuy.sdk.data.app

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
data class SdkConfig(
    val appUpgrade: AppUpgrade?,
    val nearbySitesFeatureUrl: String?,
)
