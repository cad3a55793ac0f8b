/*
 * Robolectric tests of the presence manager. It builds a locator from an 8-byte identifier and an
 * optional payload, advertises it over Bluetooth LE through a started service, and answers GATT
 * reads and writes for it. The manager must be configured with a UUID before locators can be
 * created. The first test runs one locator from start to stop, checking listener calls, the
 * advertising request, the GATT characteristic UUIDs and values, offset reads and the state
 * changes caused by writes. The other tests check the errors for an unconfigured manager and for
 * wrong identifier or payload sizes, and the bit packing of the major flags.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothManager
import android.content.Context
import com.radiusnetworks.flybuy.sdk.FlyBuy
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import java.util.UUID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PresenceManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use reads the current presence manager and the !! fails the test if it is
     * null.
     */
    private val presence get() = FlyBuy.presence!!
    private val uuid = UUID.fromString("ffffffff-0102-0304-0506-0708090a0b0c")
    /**
     * Each listener callback appends one entry, so the list records the order of the calls.
     */
    private val calls = mutableListOf<String>()
    private val listener = object : LocatorListener {
        override fun onUpdate(locator: PresenceLocator, state: LocatorState) { calls += "update $state" }
        override fun onFailure(locator: PresenceLocator, error: SdkError) { calls += "failure" }
        override fun onStarted(locator: PresenceLocator) { calls += "started" }
        override fun onStopped(locator: PresenceLocator) { calls += "stopped" }
    }

    /**
     * Relies on the callback running before createLocatorWithIdentifier returns; otherwise result
     * is still null and the !! fails.
     */
    private fun create(identifier: ByteArray, payload: String?): Pair<PresenceLocator?, SdkError?> {
        var result: Pair<PresenceLocator?, SdkError?>? = null
        presence.createLocatorWithIdentifier(identifier, payload) { locator, error -> result = locator to error }
        return result!!
    }

    @Test
    fun startedLocatorAdvertisesAndAnswersGattUntilStopped() {
        // Bluetooth permissions are granted so that start can advertise.
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
        presence.configure(uuid)
        val locator = create(ByteArray(8) { (it + 1).toByte() }, "bay 4").first!!
        locator.listener = listener
        presence.start(locator)
        // The manager only queues the service start; the test builds the service from the queued
        // intent and runs create and startCommand on it.
        val service = Robolectric.buildService(PresenceService::class.java, shadowOf(context).nextStartedService)
            .create().startCommand(0, 1).get()
        assertSame(locator, presence.active)
        assertEquals(listOf("started"), calls)

        // Namespace (high half of the UUID), identifier, major = packFlags(payload) = 2, minor = 0.
        val expected = byteArrayOf(-1, -1, -1, -1, 1, 2, 3, 4, 1, 2, 3, 4, 5, 6, 7, 8, 0, 2, 0, 0)
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // Starting the locator made exactly one advertising-set request.
        assertEquals(1, shadowOf(adapter.bluetoothLeAdvertiser).advertisingSetRequestCount)

        // The GATT server is a private field of the service, read by reflection so its shadow can
        // be driven.
        val server = PresenceService::class.java.getDeclaredField("gattServer")
            .apply { isAccessible = true }.get(service) as BluetoothGattServer
        // The characteristics' UUIDs add 1 and 2 to the first four bytes (ffffffff wraps to 0).
        val (identifierChar, payloadChar) = server.getService(uuid).characteristics
        assertEquals(UUID.fromString("00000000-0102-0304-0506-0708090a0b0c"), identifierChar.uuid)
        assertEquals(UUID.fromString("00000001-0102-0304-0506-0708090a0b0c"), payloadChar.uuid)
        val gatt = shadowOf(server)
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        // Reads with request ids 1 and 2 at offset 0 fill responses 0 and 1, in that order.
        gatt.gattServerCallback.onCharacteristicReadRequest(device, 1, 0, identifierChar)
        gatt.gattServerCallback.onCharacteristicReadRequest(device, 2, 0, payloadChar)
        assertArrayEquals(expected, gatt.responses[0])
        assertEquals("bay 4", String(gatt.responses[1]))
        // A follow-up read of a long value starts at the offset it asks for.
        gatt.gattServerCallback.onCharacteristicReadRequest(device, 3, 2, payloadChar)
        // Offset 2 skips the first two characters of "bay 4", leaving "y 4".
        assertEquals("y 4", String(gatt.responses[2]))

        for (value in listOf(byteArrayOf(1), byteArrayOf(3), byteArrayOf(1, 3))) {
            // Three writes to the identifier characteristic, each giving one state update; the
            // last one leaves the locator in ERROR.
            gatt.notifyOnCharacteristicWriteRequest(device, 3, identifierChar, false, true, 0, value)
        }
        assertEquals(PresenceState.ERROR, locator.state)

        presence.stop()
        // The stop request queues another command, which the test delivers by hand; only then does
        // the service close the GATT server and report stopped.
        service.onStartCommand(shadowOf(context).nextStartedService, 0, 2)
        assertEquals(listOf("started", "update CONFIRMED", "update PRESENT", "update ERROR", "stopped"), calls)
        assertNull(presence.active)
        assertTrue(gatt.isClosed)
    }

    @Test
    fun locatorIsNotCreatedUnconfiguredOrWithWrongIdentifierOrLongPayload() {
        val messages = mutableListOf<String>()
        // Asserts that no locator came back and collects the error's user message.
        fun failing(identifier: ByteArray, payload: String?) = create(identifier, payload).let { (locator, error) ->
            assertNull(locator)
            messages += error!!.userError()
        }
        // Before configure, even a valid 8-byte identifier fails with the unconfigured message.
        failing(ByteArray(8), null)
        presence.configure(uuid)
        failing(ByteArray(7), null)
        // Seven and nine bytes both give the same identifier-length message.
        failing(ByteArray(9), "x")
        failing(ByteArray(8), "é".repeat(17)) // 17 characters, 34 bytes
        assertEquals(
            listOf("Unable to create locator. Presence UUID has not be configured.") +
                List(2) { "Invalid presenceIdentifier length. Expecting length of 8." } +
                "Invalid payload length. Cannot exceed 32 bytes.",
            messages
        )
        // 32 bytes is allowed; no payload gives major 0.
        assertEquals(2, create(ByteArray(8), "x".repeat(32)).first!!.major)
        assertEquals(0, create(ByteArray(8), null).first!!.major)
    }

    @Test
    fun packFlagsSetsOneBitPerMethod() {
        // All eight combinations of the three flags: car sets 1, printer sets 2 and gatehouse sets
        // 4, so car with gatehouse gives 5.
        val all = listOf(false, true)
        for (car in all) for (printer in all) for (gatehouse in all) {
            val expected = (if (car) 1 else 0) or (if (printer) 2 else 0) or (if (gatehouse) 4 else 0)
            assertEquals(expected, PresenceLocator.packFlags(car, printer, gatehouse))
        }
    }
}
