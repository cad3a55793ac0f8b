/*
 * Turns geofence broadcasts into notifications: a matching intent is read as a geofencing event,
 * errors are logged and end handling, and an enter transition posts a notification built from info
 * carried in the same intent.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import timber.log.Timber

/**
 * Receives geofencing transition notifications from the Android
 * [GeofencingClient](https://developer.android.com/reference/com/google/android/gms/location/GeofencingClient)
 */
@Keep
class GeofenceBroadcastReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == NotifyManager.ACTION_GEOFENCE_EVENT) {
            val event = GeofencingEvent.fromIntent(intent)
            if (event.hasError()) {
                val errorMessage = getGeofenceErrorMessage(context, event.errorCode)
                Timber.e(errorMessage)
                return
            }

            // Only enter transitions are acted on; exit and dwell transitions fall through
            // silently.
            when (event.geofenceTransition) {
                Geofence.GEOFENCE_TRANSITION_ENTER -> {
                    Timber.i("Geofence entered!")
                    // When no notification info can be read from the intent, nothing is shown.
                    intent.parseNotificationInfo()?.let { info ->
                        val notificationManager =
                            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                        // The first triggering geofence's request id becomes the site id, or an
                        // empty string if none is reported.
                        val siteId = event.triggeringGeofences?.firstOrNull()?.requestId ?: ""
                        notificationManager.showGeofenceEnteredNotification(
                            context,
                            siteId,
                            info
                        )
                    }
                }
            }
        }
    }
}
