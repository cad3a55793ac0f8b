package com.radiusnetworks.flybuy.sdk.data.site

import androidx.lifecycle.LiveData
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site

/**
 * The local store of sites, filled by the query-based remote fetch.
 */
internal interface LocalSitesRepository {
    @Throws(InterruptedException::class)
    fun getAll(): List<Site>

    fun getAllLiveData(): LiveData<List<Site>>
}
