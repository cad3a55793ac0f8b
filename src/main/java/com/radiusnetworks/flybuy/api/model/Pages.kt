/*
 * Paging details of a list response; total_entries maps by @SerializedName.
 */
package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

data class Pages(
    val current: Int,
    val total: Int,
    val per: Int,
    @SerializedName("total_entries") val totalEntries: Int,
)
