/*
 * Parcelable notification title, message and optional string map, so it can be carried in intents.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class NotificationInfo(
    val title: String,
    val message: String,
    val data: Map<String, String>? = null
) : Parcelable
