/*
 * Lists the three states a LocatorListener receives through onUpdate.
 */
package com.radiusnetworks.flybuy.sdk.presence

import androidx.annotation.Keep

@Keep
enum class LocatorState {
    PRESENT,
    CONFIRMED,
    ERROR
}
