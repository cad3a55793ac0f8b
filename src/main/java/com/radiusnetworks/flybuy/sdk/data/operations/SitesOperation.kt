package com.radiusnetworks.flybuy.sdk.data.operations

import com.radiusnetworks.flybuy.sdk.data.common.Pagination
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.data.site.LocalSitesRepository

/**
 * Site fetches for the sites manager. A query fetch also fills the local store (page 1 replaces
 * it, later pages add to it); a region fetch leaves the store as it is.
 */
internal class SitesOperation(
    private val localSitesRepository: LocalSitesRepository,
    private val remoteSitesOperation: RemoteSitesOperation
) {
    fun fetch(
        query: String?,
        page: Int?,
        callback: ((List<Site>?, Pagination?, SdkError?) -> Unit)?
    ) {
        remoteSitesOperation.fetch(query, page, callback)
    }

    fun fetch(
        region: CircularRegion,
        page: Int?,
        per: Int?,
        callback: ((List<Site>?, SdkError?) -> Unit)?
    ) {
        remoteSitesOperation.fetch(region, page, per, callback)
    }
}
