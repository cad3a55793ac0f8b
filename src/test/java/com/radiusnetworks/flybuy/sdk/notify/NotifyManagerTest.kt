/*
 * Robolectric tests of the SDK's notify manager. It registers geofences around fetched sites and
 * posts a notification when a device location enters one. A stub API server supplies the sites,
 * simulated GPS fixes with main-looper idling stand in for real movement, and the notification
 * manager's shadow shows what was posted. The tests cover finding sites in a region, the
 * notification's text and launch intent, and clearing the geofences. They also cover the user
 * messages for missing permission, too many sites and each geofence status code.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.google.android.gms.location.GeofenceStatusCodes
import com.olo.newks.stubs.FlyBuyApiServer
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.sdk.FlyBuy
import com.radiusnetworks.flybuy.sdk.R
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.manager.SitesManagerTest.Companion.await
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotifyManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val notificationManager = context.getSystemService(NotificationManager::class.java)!!
    /**
     * Title and message that the posted notification must show.
     */
    private val info = NotificationInfo("Your pickup spot is near", "Tap to tell the store you are here")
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
    fun sitesInRegionNotifyOnEnterUntilCleared() {
        shadowOf(context).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
        // North and South are 0.01 degrees (about 1.1 km) apart and Far is about 111 km away. A
        // 3000 m region centred between the first two, about 556 m from each, should find only
        // North and South.
        val north = server.addSite("North", "north", "1 North St", 40.010, -75.0, 150f)
        val south = server.addSite("South", "south", "1 South St", 40.000, -75.0, 150f)
        server.addSite("Far", "far", "1 Far St", 41.0, -75.0, 150f)

        val (sites, error) = await<Pair<List<Site>?, SdkError?>> { done ->
            FlyBuy.notify.createForSitesInRegion(CircularRegion(40.005, -75.0, 3000f), info) { s, e ->
                done(s to e)
            }
        }
        assertNull(error)
        assertEquals(setOf(north, south), sites!!.map { it.id }.toSet())

        // Not the last site added: the notification must still name the site entered.
        val entered = sites.first()
        // A fix about 55 km away first, then one at the site's centre, so the second fix counts as
        // entering that geofence.
        moveTo(40.5, -75.0)
        moveTo(entered.geofence!!.latitude, entered.geofence!!.longitude)
        val notification = shadowOf(notificationManager).allNotifications.single()
        assertEquals(info.title, notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(info.message, notification.extras.getString(Notification.EXTRA_TEXT))
        val launch = shadowOf(notification.contentIntent).savedIntent
        // The launch intent names the entered site by its id, stored as a string extra.
        assertEquals(entered.id.toString(), launch.getStringExtra("site_id"))
        assertTrue(FlyBuy.notify.isFlybuyNotifyIntent(launch))
        assertFalse(FlyBuy.notify.isFlybuyNotifyIntent(Intent(Intent.ACTION_MAIN)))

        // clear reports null when it succeeds; the earlier notification is then cancelled, so any
        // new one would be counted.
        assertNull(await<SdkError?> { done -> FlyBuy.notify.clear { done(it) } })
        notificationManager.cancelAll()
        moveTo(40.5, -75.0)
        moveTo(entered.geofence!!.latitude, entered.geofence!!.longitude)
        // After clear, the same exit and entry post nothing.
        assertEquals(0, shadowOf(notificationManager).allNotifications.size)
    }

    @Test
    fun missingPermissionAndTooManySitesGiveResourceMessages() {
        // No location permission has been granted in this test, so creating fails with the
        // permission message and returns no sites.
        val (sites, error) = await<Pair<List<Site>?, SdkError?>> { done ->
            FlyBuy.notify.createForSitesInRegion(CircularRegion(40.0, -75.0, 3000f), info) { s, e ->
                done(s to e)
            }
        }
        assertNull(sites)
        assertEquals(context.getString(R.string.error_flybuy_geofence_permission), error!!.userError())
        // clear without permission reports an error equal to the one from create.
        assertEquals(error, await<SdkError?> { done -> FlyBuy.notify.clear { done(it) } })

        shadowOf(context).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION
        )
        // The six fetched sites are passed straight to createForSites, which should answer with
        // the too-many-sites message formatted with MAX_GEOFENCES.
        repeat(6) { server.addSite("Shop $it", "shop-$it", "$it Shop St", 40.0, -75.0, 150f) }
        val six = await<List<Site>> { done -> FlyBuy.sites.fetch("shop", 1) { s, _, _ -> done(s!!) } }
        assertEquals(
            context.getString(R.string.error_flybuy_geofence_too_many_sites, NotifyManager.MAX_GEOFENCES),
            await<SdkError?> { done -> FlyBuy.notify.createForSites(six, info) { done(it) } }!!.userError()
        )
    }

    @Test
    fun geofenceErrorCodesGiveTheirMessages() {
        // Each listed status code maps to its own string, and -1, a code not in the list, gets the
        // generic unknown-error string.
        mapOf(
            GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE to R.string.error_flybuy_geofence_not_available,
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES to R.string.error_flybuy_geofence_too_many_geofences,
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS to
                R.string.error_flybuy_geofence_too_many_pending_intents,
            -1 to R.string.error_flybuy_unknown_geofence_error
        ).forEach { (code, id) -> assertEquals(context.getString(id), getGeofenceErrorMessage(context, code)) }
    }

    /**
     * Posts a GPS fix at the given point with 5 m accuracy and the current time, then idles the
     * main looper so the fix and any geofence result are handled before returning.
     */
    private fun moveTo(latitude: Double, longitude: Double) {
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        location.longitude = longitude
        location.accuracy = 5f
        location.time = System.currentTimeMillis()
        shadowOf(context.getSystemService(LocationManager::class.java)).simulateLocation(location)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
