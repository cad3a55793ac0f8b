package com.radiusnetworks.flybuy.sdk.presence

/**
 * Names shared by the SDK's notifications. The launcher action marks the intent that a presence
 * notification opens, so the app can tell it from an ordinary launch.
 */
object FlyBuyNotificationChannel {
    const val LAUNCHER_INTENT_ACTION = "sdk.presence.LAUNCH_FROM_NOTIFICATION"
}
