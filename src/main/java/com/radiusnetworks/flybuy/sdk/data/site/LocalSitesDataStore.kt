/*
 * Reads the cached sites from the Room database, either once as a blocking list or as LiveData
 * returned by the site DAO.
 */
package com.radiusnetworks.flybuy.sdk.data.site

import androidx.lifecycle.LiveData
import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

internal class LocalSitesDataStore(val db: AppDatabase) : LocalSitesRepository {
    @Throws(InterruptedException::class)
    override fun getAll(): List<Site> {
        // Blocks the caller until the DAO query finishes on the IO dispatcher; if the query left
        // the result null, it returns an empty list.
        return runBlocking {
            val coroutineScope = CoroutineScope(Dispatchers.IO)
            var sites: List<Site>? = null
            val job = coroutineScope.launch {
                sites = db.siteDao().all()
            }
            job.join()
            sites ?: emptyList()
        }
    }

    override fun getAllLiveData(): LiveData<List<Site>> {
        return db.siteDao().allLiveData()
    }
}
