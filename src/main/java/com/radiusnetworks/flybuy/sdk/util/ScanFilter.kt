package com.radiusnetworks.flybuy.sdk.util

import android.bluetooth.le.ScanFilter
import android.os.Build
import androidx.annotation.RequiresApi
import com.radiusnetworks.flybuy.sdk.data.room.domain.BeaconRegion
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Builds a [ScanFilter] that matches this region's UUID and, when they are set, its major and minor.
 *
 * @see ScanFilter
 */
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun BeaconRegion.getScanFilter(): ScanFilter {
    val filter = ScanFilter.Builder()
    // Payload that follows the manufacturer ID: two identifier bytes, 16 UUID bytes, two major
    // bytes, two minor bytes and one tx power byte. That is 23 bytes, and the mask below must have
    // the same length.
    val manufacturerData = byteArrayOf(
        0.toByte(),                       // 0 byte:              iBeacon identifier
        0.toByte(),                       // 1 byte:              iBeacon identifier
        0.toByte(),                      // 2 byte:              start of the 16-byte UUID
        0.toByte(),                      // 3 byte:
        0.toByte(),                      // 4 byte:
        0.toByte(),                      // 5 byte:
        0.toByte(),                      // 6 byte:
        0.toByte(),                      // 7 byte:
        0.toByte(),                      // 8 byte:
        0.toByte(),                      // 9 byte:
        0.toByte(),                      // 10 byte:
        0.toByte(),                      // 11 byte:
        0.toByte(),                      // 12 byte:
        0.toByte(),                      // 13 byte:
        0.toByte(),                      // 14 byte:
        0.toByte(),                      // 15 byte:
        0.toByte(),                      // 16 byte:
        0.toByte(),                      // 17 byte:            end of the 16-byte UUID
        0.toByte(),                      // 18 byte:             start major
        0.toByte(),                      // 19 byte:             end major
        0.toByte(),                      // 20 byte:             start minor
        0.toByte(),                      // 21 byte:             end minor
        0.toByte()                           // 22 byte:             tx power
    )
    // A mask byte of 0 leaves that byte uncompared. So the identifier bytes and tx power, and
    // major and minor until they are set below, accept any value.
    val manufacturerDataMask = byteArrayOf(
        0.toByte(),                       // 0 byte:            iBeacon identifier...
        0.toByte(),                       // 1 byte:            ...is not matched
        0xFF.toByte(),                      // 2 byte:              start of the 16-byte UUID
        0xFF.toByte(),                      // 3 byte:
        0xFF.toByte(),                      // 4 byte:
        0xFF.toByte(),                      // 5 byte:
        0xFF.toByte(),                      // 6 byte:
        0xFF.toByte(),                      // 7 byte:
        0xFF.toByte(),                      // 8 byte:
        0xFF.toByte(),                      // 9 byte:
        0xFF.toByte(),                      // 10 byte:
        0xFF.toByte(),                      // 11 byte:
        0xFF.toByte(),                      // 12 byte:
        0xFF.toByte(),                      // 13 byte:
        0xFF.toByte(),                      // 14 byte:
        0xFF.toByte(),                      // 15 byte:
        0xFF.toByte(),                      // 16 byte:
        0xFF.toByte(),                      // 17 byte:            end of the 16-byte UUID
        0.toByte(),                      // 18 byte:             start major
        0.toByte(),                      // 19 byte:             end major
        0.toByte(),                      // 20 byte:             start minor
        0.toByte(),                      // 21 byte:             end minor
        0.toByte()                       // 22 byte:         tx power
    )
    // The UUID's 16 bytes fill indices 2 to 17, between the identifier and the major.
    System.arraycopy(uuid.toByteArray(), 0, manufacturerData, 2, 16)

    // A null major leaves bytes 18 and 19 unmasked, so the filter accepts any major.
    major?.let {
        var iBeaconMajor: Int = it.toInt()
        // Split high byte first, then low byte: major 258 gives 1 and 2. toByte keeps only the low
        // 8 bits, so values above 65535 wrap.
        val iBeaconMajorFirstByte = (iBeaconMajor / 256).toByte()
        val iBeaconMajorSecondByte = (iBeaconMajor % 256).toByte()
        manufacturerData[18] = iBeaconMajorFirstByte
        manufacturerData[19] = iBeaconMajorSecondByte
        manufacturerDataMask[18] = 0xFF.toByte()
        manufacturerDataMask[19] = 0xFF.toByte()
    }

    // Same two-byte encoding as major, into bytes 20 and 21. A null minor accepts any minor.
    minor?.let {
        val iBeaconMinor: Int = it.toInt()
        val iBeaconMinorFirstByte = (iBeaconMinor / 256).toByte()
        val iBeaconMinorSecondByte = (iBeaconMinor % 256).toByte()
        manufacturerData[20] = iBeaconMinorFirstByte
        manufacturerData[21] = iBeaconMinorSecondByte
        manufacturerDataMask[20] = 0xFF.toByte()
        manufacturerDataMask[21] = 0xFF.toByte()
    }

    // Manufacturer ID under which the data and mask are compared. Advertisements carrying another
    // ID never match.
    val beaconCompanyId = 76
    filter.setManufacturerData(beaconCompanyId, manufacturerData, manufacturerDataMask)
    return filter.build()
}

/**
 * Generate a [ByteArray] representation of a [UUID].
 *
 * @return a [ByteArray] representing this UUID
 */
fun UUID.toByteArray(): ByteArray {
    // ByteBuffer writes big-endian by default, so the most significant bits come first and the
    // bytes follow the UUID's usual hex order.
    val bb = ByteBuffer.wrap(ByteArray(16))
    bb.putLong(this.mostSignificantBits)
    bb.putLong(this.leastSignificantBits)
    return bb.array()
}
