/*
 * Converts an API sites response into domain sites plus pagination, and exposes this to Java under
 * the class name PaginatedSitesKt.
 */
@file:JvmName("PaginatedSitesKt")

package com.radiusnetworks.flybuy.sdk.data.site

import com.radiusnetworks.flybuy.api.model.GetSitesResponse
import com.radiusnetworks.flybuy.sdk.data.common.toPagination
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site

internal fun GetSitesResponse.toPaginatedSites(): PaginatedSites {
    // A null data list gives an empty site list.
    val domainSites = data?.map { Site(it) } ?: emptyList()
    val pagination = pages.toPagination()
    return PaginatedSites(domainSites, pagination)
}
