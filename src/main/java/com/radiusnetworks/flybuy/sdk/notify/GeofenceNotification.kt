package com.radiusnetworks.flybuy.sdk.notify

import android.Manifest
import android.annotation.TargetApi
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.GeofenceStatusCodes
import com.google.gson.Gson
import com.radiusnetworks.flybuy.sdk.R

/**
 * Parses a provided intent for notification information. If deemed to be a flybuy triggered intent
 * the notification information provided by the campaign is parsed, decoded, and returned. Returns
 * null if the supplied intent does not contain any notification info.
 *
 * @return triggered notification info
 */
fun Intent.parseNotificationInfo(): NotificationInfo? {
    // Only intents with the geofence-event action are read; any other action returns null without
    // touching the extras.
    if (action != NotifyManager.ACTION_GEOFENCE_EVENT) {
        return null
    }
    // A missing extra makes Gson return null, and malformed JSON is caught below, so callers get
    // null instead of an exception.
    return try {
        Gson().fromJson(
            getStringExtra(NotifyManager.INTENT_EXTRA_NOTIFICATION_INFO),
            NotificationInfo::class.java
        )
    } catch (ex: Exception) {
        null
    }
}

/**
 * Gets an error message from passed geofence error code.
 */
fun getGeofenceErrorMessage(context: Context, errorCode: Int) : String {
    val resources = context.resources

    // Any code other than these three maps to the generic unknown-error string.
    return when (errorCode) {
        GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> resources.getString(R.string.error_flybuy_geofence_not_available)
        GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> resources.getString(R.string.error_flybuy_geofence_too_many_geofences)
        GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> resources.getString(R.string.error_flybuy_geofence_too_many_pending_intents)
        else -> resources.getString(R.string.error_flybuy_unknown_geofence_error)
    }
}

/**
 * Builds and displays a simple notification that the user has entered a geofence/campaign.
 * The Notification includes the title, message and optional data provided in the notification
 * information. The notification intent will launch the launch activity of the application.
 */
fun NotificationManager.showGeofenceEnteredNotification(
    context: Context,
    siteId: String,
    notificationInfo: NotificationInfo
) {
    // Launch the application when the user clicks the notification
    var launchIntent = context.packageManager
        .getLaunchIntentForPackage(context.packageName)
    // These flags only apply when the package has a launch activity. NEW_TASK with CLEAR_TASK
    // starts the app in a fresh task.
    launchIntent?.flags =
        Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK

    val bundle = Bundle()
    // Campaign data goes in first, so the two fixed keys below override any data entry with the
    // same name.
    notificationInfo.data?.forEach { it -> bundle.putString(it.key, it.value)}
    bundle.putString(NotifyManager.INTENT_EXTRA_MESSAGE_SOURCE, NotifyManager.INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY)
    bundle.putString(NotifyManager.INTENT_EXTRA_SITE_ID, siteId)
    launchIntent?.putExtras(bundle)

    // The fixed request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
    // extras. Tapping an older notification therefore delivers the newest extras.
    val pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT)

    val notificationBuilder = NotificationCompat.Builder(
        context,
        NotifyManager.NOTIFICATION_CHANNEL_GEOFENCE)
        .setSmallIcon(R.drawable.ic_stat_flybuy_notify)
        .setColor(ContextCompat.getColor(context, R.color.ic_stat_default))
        .setContentTitle(notificationInfo.title)
        .setContentText(notificationInfo.message)
        .setStyle(NotificationCompat.BigTextStyle()
            .bigText(notificationInfo.message)
            .setBigContentTitle(notificationInfo.title))
        .setContentIntent(pendingIntent)
        .setAutoCancel(true)
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setWhen(System.currentTimeMillis())
    // The fixed tag and id make each new geofence notification replace the previous one instead of
    // stacking.
    notify(
        "flybuy_notify",
        NotifyManager.NOTIFICATION_ID_FLYBUY_NOTIFY,
        notificationBuilder.build())
}

/**
 * Returns true if both the foreground location permission and background permission
 * have been approved by the user.
 */
@TargetApi(Build.VERSION_CODES.Q)
fun Context.isForegroundAndBackgroundLocationApproved(): Boolean {
    // Only fine location counts as foreground approval; coarse alone returns false.
    val foregroundLocationApproved = (
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED)
    // Before Q there is no separate background permission, so background access is treated as
    // granted.
    val backgroundPermissionApproved =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    return foregroundLocationApproved && backgroundPermissionApproved
}
