package com.radiusnetworks.flybuy.sdk.presence

import androidx.annotation.Keep

import com.radiusnetworks.flybuy.sdk.data.common.SdkError

@Keep
interface LocatorListener {
    /**
     * This method is called by the SDK to notify the listener of changes to [LocatorState]
     */
    fun onUpdate(locator: PresenceLocator, state: LocatorState)

    /**
     * This method is called by the SDK to notify the listener to indicate errors while locating
     */
    fun onFailure(locator: PresenceLocator, error: SdkError)

    /**
     * This method is called by the SDK when a locator is started
     */
    fun onStarted(locator: PresenceLocator)

    /**
     * This method is called by the SDK when a locator is stopped
     */
    fun onStopped(locator: PresenceLocator)
}
