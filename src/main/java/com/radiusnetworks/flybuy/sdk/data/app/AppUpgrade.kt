/*
 * Holds whether an app upgrade is required, its URL and message.
 */
package com.radiusnetworks.flybuy.sdk.data.app

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
data class AppUpgrade(
    val required: Boolean,
    val url: String,
    val message: String,
)
