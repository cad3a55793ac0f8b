/*
 * Describes one Bluetooth LE presence beacon and derives what is needed to advertise it: a 20-byte
 * advertising frame, a GATT service UUID and two characteristic UUIDs. These are computed lazily,
 * once, from the immutable constructor values. Two advertising callbacks, one for legacy
 * advertising and one for advertising sets, turn start results into started or failure
 * notifications on FlyBuy.presence.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.AdvertisingSet
import android.bluetooth.le.AdvertisingSetCallback
import android.os.Build
import android.os.Looper
import android.os.Parcelable

import androidx.annotation.Keep
import androidx.annotation.RequiresApi

import com.radiusnetworks.flybuy.sdk.FlyBuy
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.toSdkError
import com.radiusnetworks.flybuy.sdk.jobs.ResponseEventType
import com.radiusnetworks.flybuy.sdk.presence.util.bytesToInt
import com.radiusnetworks.flybuy.sdk.presence.util.bytesToLong
import com.radiusnetworks.flybuy.sdk.presence.util.intToBytes
import com.radiusnetworks.flybuy.sdk.presence.util.longToBytes
import com.radiusnetworks.flybuy.sdk.presence.util.uuidToBytes

import java.util.UUID

import kotlinx.android.parcel.Parcelize

import timber.log.Timber

@Keep
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
@Parcelize
data class PresenceLocator(
    val presenceUUID: UUID,
    val presenceIdentifier: ByteArray,
    val major: Int,
    val minor: Int,
    val payload: String = "",
    internal val referenceRssi: Int = -70,
): Parcelable {
    var listener: LocatorListener? = null
    var state: PresenceState = PresenceState.DISABLED

    companion object {
        /**
         * carGo is bit 0x01, printerGo is 0x02 and gatehouseGo is 0x04. For example, carGo and
         * gatehouseGo with printerGo false give 0x05. All false falls to else and gives 0x00.
         */
        fun packFlags(carGo: Boolean, printerGo: Boolean, gatehouseGo: Boolean): Int = when {
            carGo && !printerGo && !gatehouseGo -> 0x01
            !carGo && printerGo && !gatehouseGo -> 0x02
            carGo && printerGo && !gatehouseGo -> 0x03
            !carGo && !printerGo && gatehouseGo -> 0x04
            carGo && !printerGo && gatehouseGo -> 0x05
            !carGo && printerGo && gatehouseGo -> 0x06
            carGo && printerGo && gatehouseGo -> 0x07
            else -> 0x00
        }
    }

    /**
     * The service UUID is the presence UUID itself; both characteristic UUIDs below are derived
     * from it.
     */
    internal val gattUUID: UUID by lazy {
        presenceUUID
    }

    // Namespace at 0, identifier at 8, then major and minor as big-endian shorts
    internal val advertisingBytes: ByteArray by lazy {
        // With an 8-byte identifier, every position is written. A shorter identifier leaves zeros
        // before byte 16.
        ByteArray(20).apply {
            getPresenceNamespace().copyInto(this, 0)
            presenceIdentifier.copyInto(this, 8)
            // Only the low 16 bits of major and minor survive: 0x1234 gives 0x12, 0x34, and
            // 0x12345 gives 0x23, 0x45.
            this[16] =
                ((major shr 8) and 0xff).toByte()
            this[17] =
                (major and 0xff).toByte()
            this[18] =
                ((minor shr 8) and 0xff).toByte()
            this[19] =
                (minor and 0xff).toByte()
        }
    }

    /**
     * The Int read from the first four UUID bytes, plus 1, is written back over those bytes. The
     * result differs from gattUUID only in its leading 32 bits. Int overflow wraps the maximum to
     * the minimum.
     */
    internal val identifierCharUUID: UUID by lazy {
        val uuidBytes = gattUUID.uuidToBytes()
        val charOffset = intToBytes(uuidBytes.bytesToInt(0) + 1)
        for (i in 0..3) uuidBytes[i] =
            charOffset[i]
        UUID(uuidBytes.bytesToLong(0), uuidBytes.bytesToLong(Long.SIZE_BYTES))
    }

    /**
     * This is the same derivation as identifierCharUUID, but with an offset of 2 instead of 1.
     */
    internal val payloadCharUUID: UUID by lazy {
        val uuidBytes = gattUUID.uuidToBytes()
        val charOffset = intToBytes(uuidBytes.bytesToInt(0) + 2)
        for (i in 0..3) uuidBytes[i] =
            charOffset[i]
        UUID(uuidBytes.bytesToLong(0), uuidBytes.bytesToLong(Long.SIZE_BYTES))
    }

    /**
     * Legacy advertising callback. Success and ADVERTISE_FAILED_ALREADY_STARTED both report the
     * locator as started, since advertising is running either way. Any other code becomes a FAILED
     * SdkError carrying that code.
     */
    internal val advertiseCallback: AdvertiseCallback? by lazy {
        object : AdvertiseCallback() {
            override fun onStartFailure(errorCode: Int) {
                super.onStartFailure(errorCode)
                Timber.e("Not broadcasting: %s", errorCode)
                when (errorCode) {
                    ADVERTISE_FAILED_ALREADY_STARTED -> {
                        sendLocatorStarted()
                    }
                    else -> {
                        sendLocatorError(
                            toSdkError(
                                ResponseEventType.FAILED,
                                errorCode,
                                mapOf("exception" to listOf(RuntimeException("Failed to start advertising.").localizedMessage))
                            )
                        )
                        Timber.w("Unhandled error: %s", errorCode)
                    }
                }
            }

            override fun onStartSuccess(settingsInEffect: AdvertiseSettings) {
                super.onStartSuccess(settingsInEffect)
                sendLocatorStarted()
                Timber.i("Broadcasting")
            }
        }
    }

    /**
     * AdvertisingSetCallback exists only from API 26. This backing property therefore stays
     * private and is exposed through advSetCallback, whose getter carries the API O requirement.
     */
    private val _advSetCallback: AdvertisingSetCallback? by lazy {
        object : AdvertisingSetCallback() {
            override fun onAdvertisingDataSet(
                advertisingSet: AdvertisingSet?,
                status: Int
            ) {
                super.onAdvertisingDataSet(advertisingSet, status)
                Timber.e("Advertising Data Set: %s", status)
                // A successful data update reports started again; any other status is forwarded as
                // a FAILED SdkError.
                when (status) {
                    AdvertisingSetCallback.ADVERTISE_SUCCESS -> {
                        Timber.v("Advertising Data Set: $advertisingSet")
                        sendLocatorStarted()
                    }
                    else -> {
                        sendLocatorError(
                            toSdkError(
                                ResponseEventType.FAILED,
                                status,
                                mapOf("exception" to listOf(RuntimeException("Failed to start advertising.").localizedMessage))
                            )
                        )
                        Timber.w("Unhandled error: %s", status)
                    }
                }
            }

            override fun onAdvertisingSetStarted(
                advertisingSet: AdvertisingSet?,
                txPower: Int,
                status: Int
            ) {
                super.onAdvertisingSetStarted(advertisingSet, txPower, status)

                when (status) {
                    // An already running set counts as started, matching the legacy callback.
                    AdvertisingSetCallback.ADVERTISE_SUCCESS, ADVERTISE_FAILED_ALREADY_STARTED -> {
                        sendLocatorStarted()
                    }
                    else -> {
                        sendLocatorError(
                            toSdkError(
                                ResponseEventType.FAILED,
                                status,
                                mapOf("exception" to listOf(RuntimeException("Failed to start advertising.").localizedMessage))
                            )
                        )
                        Timber.w("Unhandled error: %s", status)
                    }
                }
            }
        }
    }

    @get:RequiresApi(Build.VERSION_CODES.O)
    internal val advSetCallback: AdvertisingSetCallback?
        get() = _advSetCallback

    /**
     * Builds the namespace from the UUID's high 64 bits; advertisingBytes places it at the start
     * of the frame.
     */
    fun getPresenceNamespace(): ByteArray {
        return this.presenceUUID.mostSignificantBits.longToBytes()
    }

    /**
     * Each send method forwards to FlyBuy.presence and does nothing when that is null.
     */
    internal fun sendLocatorError(error: SdkError) {
        Looper.getMainLooper()
        FlyBuy.presence?.notifyLocatorFailure(error)
    }

    internal fun sendLocatorStarted() {
        Looper.getMainLooper()
        FlyBuy.presence?.notifyLocatorStarted()
    }

    internal fun sendLocatorStopped() {
        Looper.getMainLooper()
        FlyBuy.presence?.notifyLocatorStopped()
    }

    /**
     * Overridden because generated data class equality compares ByteArray by reference. Listener
     * and state are left out, so runtime state never affects equality.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PresenceLocator
        if (presenceUUID != other.presenceUUID) return false
        if (!presenceIdentifier.contentEquals(other.presenceIdentifier)) return false
        if (major != other.major) return false
        if (minor != other.minor) return false
        if (payload != other.payload) return false
        if (referenceRssi != other.referenceRssi) return false

        return true
    }

    /**
     * Mirrors equals, using contentHashCode, so equal locators hash alike as set or map keys.
     */
    override fun hashCode(): Int {
        var result = presenceUUID.hashCode()
        result = 31 * result + presenceIdentifier.contentHashCode()
        result = 31 * result + major
        result = 31 * result + minor
        result = 31 * result + payload.hashCode()
        result = 31 * result + referenceRssi
        return result
    }
}
