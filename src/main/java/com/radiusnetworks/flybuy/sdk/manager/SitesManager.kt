package com.radiusnetworks.flybuy.sdk.manager

import android.content.Context
import com.radiusnetworks.flybuy.sdk.data.common.Pagination
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.operations.SitesOperation
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.di.SdkModule

class SitesManager(context: Context) {
    private val applicationContext = context.applicationContext

    /**
     * Built from SdkModule on every access, like the other managers' operations; only the
     * application context is kept.
     */
    private val sitesOperation: SitesOperation
        get() = SdkModule.provideSitesOperation(
            SdkModule.provideLocalSitesRepository(applicationContext),
            SdkModule.provideRemoteSitesRepository(applicationContext)
        )

    /**
     * Fetches one page of the sites matching [query]. The callback runs on the main thread with
     * the sites and pagination, or with an error.
     */
    fun fetch(
        query: String?,
        page: Int?,
        callback: ((List<Site>?, Pagination?, SdkError?) -> Unit)?
    ) {
        sitesOperation.fetch(query, page, callback)
    }

    /**
     * Fetches one page of the sites within [region]. The callback runs on the main thread with the
     * sites, or with an error.
     */
    fun fetch(
        region: CircularRegion,
        page: Int?,
        per: Int?,
        callback: ((List<Site>?, SdkError?) -> Unit)?
    ) {
        sitesOperation.fetch(region, page, per, callback)
    }
}
