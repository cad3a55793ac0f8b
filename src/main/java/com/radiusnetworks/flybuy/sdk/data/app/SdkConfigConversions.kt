package com.radiusnetworks.flybuy.sdk.data.app

import com.radiusnetworks.flybuy.api.model.AppData

// The upgrade info is kept only when required, url and message are all present.
fun AppData.toSdkConfig(): SdkConfig? =
    SdkConfig(
        appUpgrade = upgrade?.run {
            // A missing field nulls only appUpgrade; nearbySitesFeatureUrl is still copied, and
            // the result itself is never null.
            val isRequired = required ?: return@run null
            val url = url ?: return@run null
            val message = message ?: return@run null

            AppUpgrade(
                required = isRequired,
                url = url,
                message = message,
            )
        },
        nearbySitesFeatureUrl = nearbySitesFeatureUrl,
    )
