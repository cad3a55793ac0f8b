package com.radiusnetworks.flybuy.sdk.util

import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import com.radiusnetworks.flybuy.sdk.data.room.domain.BeaconRegion
import java.util.UUID
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ScanFilterTest {
    private val uuid = UUID.fromString("01020304-0506-0708-090a-0b0c0d0e0f10")

    /** An iBeacon advertisement (Apple's company id 76) with this UUID, major and minor. */
    private fun beacon(uuid: UUID, major: Int, minor: Int): ScanResult {
        val payload = byteArrayOf(0x02, 0x15) + uuid.toByteArray() +
            byteArrayOf((major shr 8).toByte(), major.toByte(), (minor shr 8).toByte(), minor.toByte(), -59)
        val record = byteArrayOf((payload.size + 3).toByte(), 0xFF.toByte(), 76, 0) + payload
        return ScanResult(null, ScanRecord.parseFromBytes(record), -60, 0L)
    }

    @Test
    fun filterMatchesOnlyTheRegionsBeacons() {
        assertArrayEquals(ByteArray(16) { (it + 1).toByte() }, uuid.toByteArray())

        val filter = BeaconRegion(uuid, 258, null, 1).getScanFilter()
        assertEquals(76, filter.manufacturerId)
        assertArrayEquals(byteArrayOf(1, 2), filter.manufacturerData!!.copyOfRange(18, 20))

        val otherUuid = UUID(uuid.mostSignificantBits xor (0x02L shl 56), uuid.leastSignificantBits)
        val matches = listOf(
            beacon(uuid, 258, 7), beacon(uuid, 258, 9), // any minor
            // another major or UUID, each differing from the region's in a bit other than the lowest
            beacon(uuid, 0x0302, 7), beacon(otherUuid, 258, 7)
        ).map { filter.matches(it) }
        assertEquals(listOf(true, true, false, false), matches)

        // Minor 7 set: another minor differing in its low or high byte does not match either.
        val withMinor = BeaconRegion(uuid, 258, 7, 1).getScanFilter()
        assertEquals(listOf(true, false, false), listOf(7, 5, 0x0207).map { withMinor.matches(beacon(uuid, 258, it)) })
    }
}
