/*
 * Robolectric tests of the SDK's order handling against a stub API server that holds an app, one
 * site and a created customer. Creating orders should store them locally and list them as open,
 * and fetch should leave the store matching the server's list. An order found by code is not
 * stored until it is claimed. Customer-state and order-state events should update both the server
 * and the store. Push messages should change the store only when they name the expected source,
 * and a new push token should reach existing and later orders. The local store is read straight
 * from the database and compared with what the callbacks return.
 */
package com.radiusnetworks.flybuy.sdk.manager

import com.olo.newks.stubs.FlyBuyApiServer
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.sdk.FlyBuy
import com.radiusnetworks.flybuy.sdk.R
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerState
import com.radiusnetworks.flybuy.sdk.data.order.OrderRulesTest.Companion.plain
import com.radiusnetworks.flybuy.sdk.data.order.OrderState
import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase
import com.radiusnetworks.flybuy.sdk.data.room.domain.Customer
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.PickupWindow
import com.radiusnetworks.flybuy.sdk.manager.CustomerManagerTest.Companion.await
import com.radiusnetworks.flybuy.sdk.manager.CustomerManagerTest.Companion.idleUntil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.Instant

@RunWith(RobolectricTestRunner::class)
class OrdersManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val info = CustomerInfo("Ann Lee", "555-0100", "Sedan", "Blue", "ABC123")
    /**
     * Fixed pickup window passed to every order made by create; its start is checked on the
     * returned order.
     */
    private val window = PickupWindow(Instant.parse("2030-01-02T10:00:00Z"), Instant.parse("2030-01-02T10:30:00Z"))
    private lateinit var server: FlyBuyApiServer
    private var siteId = 0

    @Before
    fun setUp() {
        server = FlyBuyApiServer.start()
        server.addApp(context.getString(R.string.FLYBUY_TOKEN_PRODUCTION))
        FlyBuyApi.baseUrl = server.url()
        siteId = server.addSite("Main St", "S-1", "1 Main St, Springfield", 40.0, -75.0, 100f)
        assertNull(await<Customer> { FlyBuy.customer.create(info, true, true, callback = it) }.second)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Reads every order from the Room database on the IO dispatcher and blocks the test thread
     * until the query returns.
     */
    private fun stored(): List<Order> = runBlocking(Dispatchers.IO) { AppDatabase.getInstance(context).orderDao().all() }

    private fun create(partnerIdentifier: String): Order =
        await<Order> { FlyBuy.orders.create(siteId, partnerIdentifier, info, window, null, "pickup", it) }.first!!

    @Test
    fun createdOrdersAreStoredFetchedAndOpen() {
        val order = create("P-1")
        // The returned order carries its site and customer as nested objects, checked here by
        // name.
        assertEquals(listOf("P-1", "Main St", "Ann Lee", "pickup"), listOf(order.partnerIdentifier, order.site!!.name, order.customer!!.name, order.pickupType))
        assertEquals(window.start, order.pickupWindow!!.start)
        // A new order starts in the CREATED customer state.
        assertEquals(CustomerState.CREATED, order.customerState)
        // The stored list and the open list are both compared through plain against the same
        // single order.
        assertEquals(plain(listOf(order)), plain(stored()))
        assertEquals(plain(listOf(order)), plain(FlyBuy.orders.open))

        val other = create("P-2")
        // fetch with only a callback returns both orders in the order they were created, and the
        // store then holds exactly that list.
        val (orders, error) = await<List<Order>> { FlyBuy.orders.fetch(it) }
        assertNull(error)
        assertEquals(listOf(order.id, other.id), orders!!.map { it.id })
        assertEquals(plain(orders), plain(stored()))
    }

    @Test
    fun unclaimedOrderFetchedByCodeThenClaimed() {
        // The stub adds an order with no customer and returns the code used to look it up.
        val code = server.addOrder(siteId, "WEB-9", "curbside")
        val (unclaimed, error) = await<Order> { FlyBuy.orders.fetch(code, it) }
        assertNull(error)
        assertEquals("WEB-9", unclaimed!!.partnerIdentifier)
        assertNull(unclaimed.customer)
        // Fetching by code does not store the order; the store stays empty until the claim.
        assertEquals(emptyList<Order>(), stored())

        // A claim attaches the customer info and stores the order, and the customer id recorded by
        // the server must match the claimed order's.
        val (claimed, claimError) = await<Order> { FlyBuy.orders.claim(code, info, "curbside", it) }
        assertNull(claimError)
        assertEquals(info, claimed!!.customer)
        assertEquals(listOf(claimed), stored())
        assertEquals(server.order(claimed.id).get("customer_id").asString, claimed.customerId)

        // An unknown code gives a 404 error through the same callback.
        val (_, unknown) = await<Order> { FlyBuy.orders.fetch("NO-SUCH", it) }
        assertEquals(404, unknown!!.code)
    }

    @Test
    fun eventsMoveStatesOnServerAndInStore() {
        val order = create("P-1")
        // event takes either kind of state: a CustomerState sets customer_state on the server, and
        // an OrderState sets state.
        val (enRoute, error) = await<Order> { FlyBuy.orders.event(order.id, CustomerState.EN_ROUTE, it) }
        assertNull(error)
        assertEquals(CustomerState.EN_ROUTE, enRoute!!.customerState)
        assertEquals("en_route", server.order(order.id).get("customer_state").asString)
        assertEquals("en_route", stored().single().getCustomerStateString())

        val (cancelled, _) = await<Order> { FlyBuy.orders.event(order.id, OrderState.CANCELLED, it) }
        assertEquals(OrderState.CANCELLED, cancelled!!.orderState)
        assertEquals("cancelled", server.order(order.id).get("state").asString)
        // A cancelled order drops out of the open list.
        assertEquals(emptyList<Order>(), FlyBuy.orders.open)

        // One server event per state change, in the order the changes were sent.
        assertEquals(listOf("customer_state_updated", "state_updated"), server.events().map { it.get("type").asString })

        // An id 100 past the real one matches no order: there is no result, the error is 404, and
        // the stored order keeps its cancelled state.
        val (none, unknown) = await<Order> { FlyBuy.orders.event(order.id + 100, CustomerState.WAITING, it) }
        assertNull(none)
        assertEquals(404, unknown!!.code)
        assertEquals(OrderState.CANCELLED, stored().single().orderState)
    }

    @Test
    fun flybuyPushUpdatesStoredOrder() {
        val order = create("P-1")
        val errors = mutableListOf<SdkError?>()
        // A message whose source is not flybuy leaves the stored order unchanged.
        FlyBuy.onMessageReceived(mapOf("message_source" to "other", "order_id" to "${order.id}", "order_state" to "ready")) { errors.add(it) }
        assertEquals(plain(listOf(order)), plain(stored()))

        val eta = "2030-01-02T10:10:00Z"
        // A flybuy message sets order state, customer state and eta together on the stored copy.
        FlyBuy.onMessageReceived(mapOf("message_source" to "flybuy", "order_id" to "${order.id}", "order_state" to "ready",
            "customer_state" to "arrived", "eta_at" to eta)) { errors.add(it) }
        assertEquals(plain(listOf(order.copy(orderState = OrderState.READY, customerState = CustomerState.ARRIVED, etaAt = Instant.parse(eta)))), plain(stored()))

        // An eta that does not parse sends a non-null error to the callback as the third entry,
        // and the stored eta keeps its earlier value.
        FlyBuy.onMessageReceived(mapOf("message_source" to "flybuy", "order_id" to "${order.id}", "eta_at" to "soon")) { errors.add(it) }
        // The first two messages each reported null, so the callback also ran for the ignored
        // message.
        assertEquals(listOf(null, null), errors.take(2))
        assertEquals(3, errors.size)
        assertEquals(Instant.parse(eta), stored().single().etaAt)
    }

    @Test
    fun pushTokenReachesOpenAndNewOrders() {
        val order = create("P-1")
        FlyBuy.onNewPushToken("token-1")
        // The token reaches open orders in the background, so the test waits until the stored
        // order has it, then checks the server's copy.
        idleUntil { stored().single().pushToken == "token-1" }
        assertEquals("token-1", server.order(order.id).get("push_token").asString)

        val next = create("P-2")
        // A later order also gets the token without another onNewPushToken call; the server field
        // is JSON null until then.
        idleUntil { server.order(next.id).get("push_token").let { !it.isJsonNull } }
        assertEquals("token-1", server.order(next.id).get("push_token").asString)
    }
}
