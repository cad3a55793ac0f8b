/*
 * Builds presence locators from a configured UUID and validated inputs, then hands them to
 * PresenceService and tracks the one currently running. configure must be called first, or
 * createLocatorWithIdentifier reports an error instead of a locator. start records a pending
 * locator, activateLocator promotes it to active, and notifyLocatorStopped clears it. The notify
 * methods change only the active locator's state and forward each event to its listener.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.toSdkError
import com.radiusnetworks.flybuy.sdk.jobs.ResponseEventType
import java.util.UUID

/**
 * Manages the presence systems
 */
@Keep
@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class PresenceManager internal constructor(context: Context) {
    companion object {
        /**
         * The limit is in encoded bytes, not characters: 32 ASCII characters pass, 33 fail, and
         * any multi-byte character uses up more of the limit.
         */
        const val MAX_PAYLOAD_LENGTH = 32
    }

    private val applicationContext = context.applicationContext
    var presenceUUID: UUID? = null
        private set

    var active: PresenceLocator? = null
        private set
    /**
     * Guards the handoff between locatorToStart and active; the failure, started and update
     * notifications read active without taking it.
     */
    private val activeLocatorMutex = Any()
    /**
     * Set by start and consumed by activateLocator.
     */
    internal var locatorToStart: PresenceLocator? = null

    fun configure(presenceUUID: UUID) {
        this.presenceUUID = presenceUUID
    }

    /**
     * Creates a locator for the given presence identifier
     *
     * @param presenceIdentifier An opaque binary identifier
     * @param payload: Max of 32 bytes (Optional)
     */
    fun createLocatorWithIdentifier(presenceIdentifier: ByteArray, payload: String? = null, callback: (PresenceLocator?, SdkError?) -> Unit) {
        // A null UUID skips to the run block below and reports a FAILED error.
        presenceUUID?.let { uuid ->
            if (presenceIdentifier.size != 8) {
                val exception =
                    RuntimeException("Invalid presenceIdentifier length. Expecting length of 8.")
                return callback(
                    null, toSdkError(
                        type = ResponseEventType.FAILED,
                        errorId = -1,
                        metaData = mapOf("exception" to listOf(exception.localizedMessage))
                    )
                )
            }

            payload?.let {
                // toByteArray encodes as UTF-8, so "é" counts as 2 bytes.
                if (it.toByteArray().count() > MAX_PAYLOAD_LENGTH) {
                    val exception =
                        RuntimeException("Invalid payload length. Cannot exceed $MAX_PAYLOAD_LENGTH bytes.")
                    return callback(
                        null, toSdkError(
                            type = ResponseEventType.FAILED,
                            errorId = -1,
                            metaData = mapOf("exception" to listOf(exception.localizedMessage))
                        )
                    )
                }
            }

            val locator = PresenceLocator(
                presenceUUID = uuid,
                presenceIdentifier = presenceIdentifier,
                major = PresenceLocator.packFlags(false, payload.isNullOrEmpty().not(), false),
                minor = 0,
                payload = payload ?: ""
            )
            callback(locator, null)
        } ?: run {
            val exception =
                RuntimeException("Unable to create locator. Presence UUID has not be configured.")
            callback(
                null, toSdkError(
                    type = ResponseEventType.FAILED,
                    errorId = -1,
                    metaData = mapOf("exception" to listOf(exception.localizedMessage))
                )
            )
        }
    }

    internal fun notifyLocatorFailure(error: SdkError) {
        active?.apply {
            state = PresenceState.ERROR
            listener?.onFailure(this, error)
        }
    }

    internal fun notifyLocatorStarted() {
        active?.apply {
            state = PresenceState.ENABLED
            listener?.onStarted(this)
        }
    }

    internal fun notifyLocatorStopped() {
        synchronized(activeLocatorMutex) {
            active?.apply {
                state = PresenceState.DISABLED
                listener?.onStopped(this)
            }
            // Cleared only after the listener runs, so onStopped still receives the locator marked
            // DISABLED.
            active = null
        }
    }

    internal fun notifyLocatorUpdate(updateType: LocatorState) {
        active?.apply {
            // Other LocatorState values leave state unchanged, but onUpdate is still called.
            when (updateType) {
                LocatorState.ERROR -> state = PresenceState.ERROR
                LocatorState.PRESENT -> state = PresenceState.PRESENT
                LocatorState.CONFIRMED -> state = PresenceState.SUCCESS
                else -> {}
            }
            listener?.onUpdate(this, updateType)
        }
    }

    internal fun activateLocator() {
        synchronized(activeLocatorMutex) {
            // If no locator is pending, active becomes null.
            active = locatorToStart
            locatorToStart = null
        }
    }

    fun start(locator: PresenceLocator) {
        synchronized(activeLocatorMutex) {
            // The pending locator is recorded before the service is asked to start, while the lock
            // is held.
            locatorToStart = locator
            PresenceService.startPresenceService(applicationContext, locator)
        }
    }

    fun stop() {
        // Does not clear active; that happens only in notifyLocatorStopped.
        PresenceService.stopPresenceService(applicationContext)
    }
}
