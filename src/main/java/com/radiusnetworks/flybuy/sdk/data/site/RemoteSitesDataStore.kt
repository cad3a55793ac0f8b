/*
 * Fetches sites from the FlyBuy API through executeApi, which is given the request, a mapper to
 * PaginatedSites and the caller's callback. The region search leaves local storage alone. The
 * query search also writes each successful page into the Room site table that LocalSitesDataStore
 * reads, using the preCallbackResponse hook.
 */
package com.radiusnetworks.flybuy.sdk.data.site

import android.content.Context
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.api.network.common.ApiSuccessResponse
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.executeApi
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site

internal class RemoteSitesDataStore(private val applicationContext: Context) : RemoteSitesRepository {
    override fun fetch(
        region: CircularRegion,
        page: Int?,
        per: Int?,
        callback: ((PaginatedSites, SdkError) -> Unit)?) {
        // Sends the region's center and radius plus optional paging; the empty preCallbackResponse
        // means nothing is stored locally.
        executeApi(
            context = applicationContext,
            request = {
                FlyBuyApi.getSites(
                    region.latitude,
                    region.longitude,
                    region.radius,
                    page,
                    per)
            },
            sdkResponse = { it.toPaginatedSites() },
            preCallbackResponse = { },
            callback = callback
        )
    }

    override fun fetch(
        query: String?,
        page: Int?,
        callback: ((PaginatedSites, SdkError) -> Unit)?) {
        executeApi(
            context = applicationContext,
            request = {
                FlyBuyApi.getSites(query, page)
            },
            sdkResponse = { it.toPaginatedSites() },
            preCallbackResponse = {
                // update local persistence
                if (it is ApiSuccessResponse) {
                    // Only successful responses get here, so a failed fetch leaves the cached
                    // sites unchanged.
                    val db = AppDatabase.getInstance(context = applicationContext)
                    // clear local persistence on page 1 (new list/query of results)
                    if (it.body.pages.current == 1) {
                        // Pages after 1 are added to what earlier pages stored, so the table
                        // builds up every page fetched for the current query.
                        db.siteDao().deleteAll()
                    }
                    // A null data list inserts nothing; the spread passes the converted sites as
                    // insertAll's varargs.
                    it.body.data?.map { siteDetails ->
                        Site(siteDetails)
                    }?.toTypedArray()?.let { sites ->
                        db.siteDao().insertAll(*sites)
                    }
                }
            },
            callback = callback
        )
    }
}
