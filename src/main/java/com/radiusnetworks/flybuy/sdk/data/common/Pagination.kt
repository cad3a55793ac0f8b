package com.radiusnetworks.flybuy.sdk.data.common

import com.radiusnetworks.flybuy.api.model.Pages

/**
 * Where a page of results stands in the whole list.
 */
data class Pagination(
    val currentPage: Int,
    val totalPages: Int,
    val perPage: Int,
    val totalEntries: Int,
)

fun Pages.toPagination(): Pagination = Pagination(current, total, per, totalEntries)
