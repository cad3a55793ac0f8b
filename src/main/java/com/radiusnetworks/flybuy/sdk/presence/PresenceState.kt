/*
 * Enumerates presence states from disabled through present to success or error.
 */
package com.radiusnetworks.flybuy.sdk.presence

import androidx.annotation.Keep

@Keep
enum class PresenceState {
    DISABLED,

    ENABLED,

    PRESENT,

    SUCCESS,

    ERROR,
}
