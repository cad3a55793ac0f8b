/*
 * Checks order-state conversions, the open filter on lists of orders, and that orders survive a
 * round trip through the Room database. order builds a minimal Order with a fixed pickup time and
 * strings derived from its id; the Room test gives one order a site, customer info and pickup
 * window and stores another with both states null. plain removes the pickup window from each order
 * and compares the window's ends separately, because PickupWindow lacks equals. The Room test
 * waits for LiveData with CustomerManagerTest's idleUntil.
 */
package com.radiusnetworks.flybuy.sdk.data.order

import androidx.lifecycle.MutableLiveData
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerState
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.RoomConverters
import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase
import com.radiusnetworks.flybuy.sdk.data.room.domain.BeaconRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.OrderAndBeaconRegions
import com.radiusnetworks.flybuy.sdk.data.room.domain.PickupWindow
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.manager.CustomerManagerTest.Companion.idleUntil
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.Instant

@RunWith(RobolectricTestRunner::class)
class OrderRulesTest {
    /**
     * Only id, customer state and order state vary; id is also spliced into three strings, so id 4
     * gives "Order 4", "P-4" and "CODE4".
     */
    private fun order(id: Int, orderState: OrderState?, customerState: CustomerState?) = Order(
        id, "pickup", Instant.parse("2030-01-02T09:00:00Z"), null, null, null, customerState, orderState, null,
        "Main St", "Order $id", "P-$id", "CODE$id", "7", null, "pickup", null, null
    )

    @Test
    fun stateStringsConvertBothWays() {
        val names = listOf("created", "ready", "delayed", "cancelled", "completed", "gone")
        // OrderState has seven values: the six names parse to the first six in order, and "Ready",
        // which does not match in case, parses to the seventh.
        assertEquals(OrderState.values().toList(), (names + "Ready").map { it.toOrderState() })
        // In the other direction that seventh value converts to the empty string.
        assertEquals(names + "", OrderState.values().map { it.toApiOrderState() })
        val converters = RoomConverters()
        for (state in OrderState.values()) {
            // Every state survives being stored as an Int and read back.
            assertEquals(state, converters.intToOrderState(converters.orderStateToInt(state)))
        }
        // An index one past the last CustomerState gives null instead of throwing, and a null
        // column gives a null state.
        assertNull(converters.intToCustomerState(CustomerState.values().size))
        assertNull(converters.intToOrderState(null))
    }

    @Test
    fun openKeepsOrdersNotFinishedOnEitherSide() {
        val all = listOf(
            order(1, OrderState.CREATED, CustomerState.EN_ROUTE),
            order(2, OrderState.READY, null),
            order(3, OrderState.CANCELLED, CustomerState.CREATED),
            order(4, OrderState.COMPLETED, CustomerState.WAITING),
            order(5, OrderState.GONE, CustomerState.CREATED),
            order(6, OrderState.DELAYED, CustomerState.COMPLETED),
        )
        val source = MutableLiveData<List<Order>>()
        val seen = mutableListOf<List<Order>>()
        // observeForever keeps the observer active without a lifecycle owner; one assignment gives
        // exactly one emission, which single() checks.
        source.open().observeForever { seen.add(it) }
        source.value = all
        // Only orders 1 and 2 remain: 3 and 5 are finished on the order side, 4 is completed, and
        // 6 is dropped because its customer completed, so either side being finished removes an
        // order, while a null customer state keeps it.
        assertEquals(listOf(1, 2), seen.single().map { it.id })
    }

    @Test
    fun orderWithSiteCustomerAndWindowSurvivesRoom() {
        val site = Site(3, "Main St", "555", "1 Main St", "1 Main St, Springfield", "Springfield", "PA", "US", "19000",
            "40.0", "-75.0", null, null, "Ring", "Corner", "S-3", CircularRegion(40.0, -75.0, 120f))
        val window = PickupWindow(Instant.parse("2030-01-02T10:00:00Z"), Instant.parse("2030-01-02T10:30:00Z"))
        val full = order(1, OrderState.READY, CustomerState.ARRIVED).copy(
            pickupWindow = window, site = site, customer = CustomerInfo("Ann", null, "Sedan", "Blue", "ABC"),
            etaAt = Instant.parse("2030-01-02T10:05:00Z"), customerRatingValue = 5, alwaysShowVehicleInfoFields = true
        )
        val bare = order(2, null, null)
        val region = BeaconRegion(UUID.randomUUID(), 1, null, 1)
        val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication())
        // runBlocking waits until both inserts on Dispatchers.IO finish, so the reads below see
        // them.
        runBlocking(Dispatchers.IO) {
            db.orderDao().insertAll(full, bare)
            db.beaconRegionDao().insertAll(region)
        }
        // All rows come back in the order given, with every field intact, including the bare
        // order's null states and the full order's site, customer and window.
        assertEquals(plain(listOf(full, bare)), plain(runBlocking(Dispatchers.IO) { db.orderDao().all() }))
        assertEquals(plain(listOf(full)), plain(listOf(runBlocking(Dispatchers.IO) { db.orderDao().findById(1) })))

        // The first commit's DAO reads the same table with its own 27-argument constructor call.
        val seen = mutableListOf<List<OrderAndBeaconRegions>>()
        // The observer is registered first and idleUntil then pumps the main looper until Room has
        // delivered a result.
        db.beaconRegionDao().getOrderAndBeaconRegions().observeForever { seen.add(it) }
        idleUntil { seen.isNotEmpty() }
        assertEquals(plain(listOf(full, bare)), plain(seen.last().map { it.order }))
        // The single region is listed under the first order and none under the second.
        assertEquals(listOf(listOf(region), emptyList()), seen.last().map { it.beaconRegions })
    }

    /**
     * plain throws on a null entry, so the findById check fails loudly if order 1 is not found.
     */
    companion object {
        /** PickupWindow has no equals of its own: compare its ends. */
        fun plain(orders: List<Order?>) = orders.map { it!!.copy(pickupWindow = null) to it.pickupWindow?.let { w -> w.start to w.end } }
    }
}
