package com.radiusnetworks.flybuy.sdk.data.operations

import com.radiusnetworks.flybuy.sdk.data.common.Pagination
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.data.site.PaginatedSites
import com.radiusnetworks.flybuy.sdk.data.site.RemoteSitesRepository

/**
 * Fetches sites from the API and unpacks each page for the caller. The repository answers with a
 * page or an error; the other one arrives as null.
 */
internal class RemoteSitesOperation(
    private val remoteSitesRepository: RemoteSitesRepository
) {
    fun fetch(
        query: String?,
        page: Int?,
        callback: ((List<Site>?, Pagination?, SdkError?) -> Unit)?
    ) {
        val answer: (PaginatedSites?, SdkError?) -> Unit = { paginatedSites, sdkError ->
            callback?.invoke(paginatedSites?.sites, paginatedSites?.pagination, sdkError)
        }
        remoteSitesRepository.fetch(query, page, answer)
    }

    fun fetch(
        region: CircularRegion,
        page: Int?,
        per: Int?,
        callback: ((List<Site>?, SdkError?) -> Unit)?
    ) {
        val answer: (PaginatedSites?, SdkError?) -> Unit = { paginatedSites, sdkError ->
            callback?.invoke(paginatedSites?.sites, sdkError)
        }
        remoteSitesRepository.fetch(region, page, per, answer)
    }
}
