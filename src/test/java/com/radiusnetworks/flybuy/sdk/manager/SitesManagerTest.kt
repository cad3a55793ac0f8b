/*
 * Robolectric tests for fetching sites by text query, with paging, and by circular region, against
 * a stub API server that knows only the app token. They check what each fetch returns and what it
 * leaves in the local sites repository. Query fetches keep their pages in the repository, while a
 * region fetch leaves it untouched. The companion await helper is shared with other test classes
 * and turns a callback into a returned value.
 */
package com.radiusnetworks.flybuy.sdk.manager

import com.olo.newks.stubs.FlyBuyApiServer
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.sdk.FlyBuy
import com.radiusnetworks.flybuy.sdk.R
import com.radiusnetworks.flybuy.sdk.data.common.Pagination
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.di.SdkModule
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SitesManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: FlyBuyApiServer

    @Before
    fun setUp() {
        server = FlyBuyApiServer.start()
        server.addApp(context.getString(R.string.FLYBUY_TOKEN_PRODUCTION))
        FlyBuyApi.baseUrl = server.url()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun fetchByQueryKeepsPagesInLocalStore() {
        // Thirty sites that match plus one that does not, so the query spans two pages and the
        // total can be checked.
        repeat(30) { server.addSite("Main Street $it", "main-$it", "$it Main St", 40.0, -75.0, 100f) }
        val harbor = server.addSite("Harbor", "harbor-1", "1 Dock Rd", 41.0, -70.0, 100f)

        val (first, pagination, _) = fetch("main street", 1)
        assertEquals(1, pagination!!.currentPage)
        assertEquals(30, pagination.totalEntries)
        // After page one, the store holds exactly the ids on page one.
        assertEquals(first!!.map { it.id }.toSet(), stored())
        val (second, _, _) = fetch("main street", 2)
        // The two pages give thirty distinct ids between them, so they do not overlap, and the
        // store now holds both pages.
        assertEquals(30, (first + second!!).map { it.id }.toSet().size)
        assertEquals((first + second).map { it.id }.toSet(), stored())

        // A query in a different case still matches Harbor, and the store is left with only that
        // site, so the earlier pages are gone.
        fetch("HARBOR", 1)
        assertEquals(setOf(harbor), stored())
    }

    @Test
    fun fetchByRegionGivesSitesWithinRadiusOnly() {
        val near = server.addSite("Near", "near", "1 Near St", 40.001, -75.0, 100f)
        // 0.1 degrees of latitude is about 11 km from the centre, well outside the 1000 m radius,
        // while Near at 0.001 degrees is about 111 m away.
        server.addSite("Far", "far", "1 Far St", 40.1, -75.0, 100f)
        val before = stored()
        val (sites, error) = await<Pair<List<Site>?, SdkError?>> { done ->
            FlyBuy.sites.fetch(CircularRegion(40.0, -75.0, 1000f), 1, 5) { s, e -> done(s to e) }
        }
        assertNull(error)
        assertEquals(listOf(near), sites!!.map { it.id })
        assertEquals(40.001, sites[0].geofence!!.latitude, 1e-9)
        // A region fetch returns sites but leaves the local store as it was.
        assertEquals(before, stored())
    }

    @Test
    fun failedFetchGivesErrorAndNoSites() {
        // A second stub server with no app added, so requests to it fail.
        val unknownApp = FlyBuyApiServer.start()
        FlyBuyApi.baseUrl = unknownApp.url()
        val (sites, pagination, error) = fetch("main", 1)
        unknownApp.stop()
        assertNull(sites)
        assertNull(pagination)
        assertNotNull(error)
    }

    /**
     * Ids of every site in the local sites repository, as a set so their order does not matter.
     */
    private fun stored() = SdkModule.provideLocalSitesRepository(context).getAll().map { it.id }.toSet()

    private fun fetch(query: String, page: Int) =
        await<Triple<List<Site>?, Pagination?, SdkError?>> { done ->
            FlyBuy.sites.fetch(query, page) { s, p, e -> done(Triple(s, p, e)) }
        }

    companion object {
        /** Runs [start] and the main looper until the callback [start] was handed has run. */
        fun <T> await(start: ((T) -> Unit) -> Unit): T {
            // Synchronized so the callback's add and idleUntil's check can touch the list from
            // different threads.
            val got = Collections.synchronizedList(mutableListOf<T>())
            start { got.add(it) }
            CustomerManagerTest.idleUntil { got.isNotEmpty() }
            // single fails the test if the callback ran more than once.
            return got.single()
        }
    }
}
