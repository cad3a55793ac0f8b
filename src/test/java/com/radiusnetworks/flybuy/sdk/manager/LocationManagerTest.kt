/*
 * Robolectric tests for the SDK's location handling. Each test runs against a new stub API server
 * that holds an app, one site and a created customer, with fine location granted and the
 * remembered permission state cleared. The first test starts an activity, which starts the
 * location service. It feeds the service a simulated GPS fix and checks the location event the
 * server records, then completes the order and waits for the service to stop itself. The second
 * test moves the permission through unchanged, always-on and denied states and checks the
 * permission events for each open order. Both tests use the shared await and idleUntil helpers to
 * wait for background work.
 */
package com.radiusnetworks.flybuy.sdk.manager

import android.Manifest
import android.content.Context
import android.location.Location
import com.olo.newks.stubs.FlyBuyApiServer
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.sdk.FlyBuy
import com.radiusnetworks.flybuy.sdk.R
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo
import com.radiusnetworks.flybuy.sdk.data.location.LocationPermissionState
import com.radiusnetworks.flybuy.sdk.data.order.OrderState
import com.radiusnetworks.flybuy.sdk.data.room.domain.Customer
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.manager.CustomerManagerTest.Companion.await
import com.radiusnetworks.flybuy.sdk.manager.CustomerManagerTest.Companion.idleUntil
import com.radiusnetworks.flybuy.sdk.service.LocationService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.location.LocationManager as DeviceLocationManager

@RunWith(RobolectricTestRunner::class)
class LocationManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the application, used to grant and deny permissions and to read and clear the
     * queue of started services.
     */
    private val app = shadowOf(context)
    private val info = CustomerInfo("Ann Lee", "555-0100", "Sedan", "Blue", "ABC123")
    private lateinit var server: FlyBuyApiServer
    /**
     * Id the stub server gives the site added in setUp; every order in these tests is created at
     * it.
     */
    private var siteId = 0

    @Before
    fun setUp() {
        server = FlyBuyApiServer.start()
        server.addApp(context.getString(R.string.FLYBUY_TOKEN_PRODUCTION))
        FlyBuyApi.baseUrl = server.url()
        siteId = server.addSite("Main St", "S-1", "1 Main St, Springfield", 40.0, -75.0, 100f)
        // Creates the customer that later orders are made for; the pair's second element is the
        // error, which must be null.
        assertNull(await<Customer> { FlyBuy.customer.create(info, true, true, callback = it) }.second)
        // The SDK object keeps this value between tests, so it is reset here and a state left by
        // an earlier test cannot count as unchanged.
        FlyBuy.lastLocationPermissionState = null
        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    @After
    fun tearDown() {
        // Runs after every test, even one that never called onActivityStarted, and before the stub
        // server is stopped.
        FlyBuy.onActivityStopped()
        server.stop()
    }

    /**
     * Creates an order for the setup customer at the setup site with no pickup window and returns
     * it; the !! fails the test if the callback gave no order.
     */
    private fun create(partnerIdentifier: String): Order =
        await<Order> { FlyBuy.orders.create(siteId, partnerIdentifier, info, null, null, "pickup", it) }.first!!

    /**
     * Events the stub server has recorded whose type field equals the given string.
     */
    private fun events(type: String) = server.events().filter { it.get("type").asString == type }

    @Test
    fun activityStartStartsServiceThatSendsLocationsWhileAnOrderIsOpen() {
        val order = create("P-1")
        FlyBuy.onActivityStarted()
        // The service does not start at once, so the main looper is idled until a started service
        // shows up in the queue.
        idleUntil { app.peekNextStartedService() != null }
        val intent = app.nextStartedService
        assertEquals(LocationService::class.java.name, intent.component!!.className)
        // Robolectric does not run a started service on its own, so the service is built from the
        // captured intent and driven through create and startCommand by hand.
        val service = Robolectric.buildService(LocationService::class.java, intent).create().startCommand(0, 1).get()

        val device = shadowOf(context.getSystemService(Context.LOCATION_SERVICE) as DeviceLocationManager)
        // A fix 0.001 degrees north of the site at (40.0, -75.0); each of these fields is read
        // back from the recorded event below.
        val location = Location(DeviceLocationManager.GPS_PROVIDER).apply {
            latitude = 40.001; longitude = -75.0; accuracy = 5f; speed = 1.5f
            time = System.currentTimeMillis()
        }
        // The service learns the open orders from the store a moment after it starts.
        idleUntil { device.simulateLocation(location); events("location_update").isNotEmpty() }
        val sent = events("location_update").first()
        assertEquals(order.id, sent.get("order_id").asInt)
        // Accuracy and speed are floats read back as doubles; 5 and 1.5 are exact in binary, so an
        // exact comparison still holds.
        assertEquals(listOf(40.001, -75.0, 5.0, 1.5), listOf("latitude", "longitude", "accuracy", "speed").map { sent.get(it).asDouble })

        // Completing the only open order leaves none open; the test then waits for the service to
        // stop itself.
        await<Order> { FlyBuy.orders.event(order.id, OrderState.COMPLETED, it) }
        idleUntil { shadowOf(service).isStoppedBySelf }
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun permissionChangeSendsOneEventPerOpenOrder() {
        // Two open orders, so each permission change the SDK acts on should send two events.
        val orders = listOf(create("P-1"), create("P-2")).map { it.id }
        FlyBuy.lastLocationPermissionState = LocationPermissionState.AUTHORIZED_WHEN_IN_USE
        FlyBuy.onLocationPermissionChanged() // unchanged: nothing is sent
        // Even the unchanged check started the location service, as the head of the
        // started-service queue shows.
        assertEquals(LocationService::class.java.name, app.nextStartedService.component!!.className)

        // Fine plus background location is expected to read as authorized_always, a change from
        // when-in-use that sends one event per order.
        app.grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        FlyBuy.onLocationPermissionChanged()
        app.denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        // The queue is cleared first, so the next assertion sees only a start made by the denied
        // check.
        app.clearStartedServices()
        FlyBuy.onLocationPermissionChanged()
        assertNull(app.peekNextStartedService()) // denied: the service is not started

        // Events are sent in the background, so the test waits for at least four; the exact-size
        // check then rules out any extra event.
        idleUntil { events("permission_update").size >= 4 }
        val sent = events("permission_update").map { it.get("order_id").asInt to it.get("location_permission_state").asString }
        assertEquals(4, sent.size)
        // Compared as sets, so the order of sending is not checked: each order id must be paired
        // once with each new state.
        assertEquals(orders.map { it to "authorized_always" }.toSet() + orders.map { it to "denied" }, sent.toSet())
        // The last state seen is kept, and the next change is compared against it.
        assertEquals(LocationPermissionState.DENIED, FlyBuy.lastLocationPermissionState)
    }
}
