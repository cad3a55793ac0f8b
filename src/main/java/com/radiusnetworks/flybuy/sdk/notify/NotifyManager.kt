package com.radiusnetworks.flybuy.sdk.notify

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.annotation.Keep
import androidx.annotation.RequiresPermission
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.Gson
import com.radiusnetworks.flybuy.sdk.FlyBuy
import com.radiusnetworks.flybuy.sdk.R
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.toSdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.jobs.ResponseEventType
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import timber.log.Timber

/**
 * Provides APIs to register proximity alerts with the native notification system
 *
 * **Important Notes:**
 *
 * - This implementation will use Geofencing to determine when a user is near one of the sites.
 * - FlyBuy SDK will support a maximum of ''5 separate geofence regions''.
 * - Adding geofences requires `ACCESS_FINE_LOCATION`.
 *
 */
@Keep
class NotifyManager internal constructor(context: Context) {
    private val applicationContext = context.applicationContext

    init {
        val notificationManager: NotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createNotificationChannel with an existing id only updates the channel, so
            // constructing this class more than once is harmless.
            val name = context.getString(R.string.notif_flybuy_notify_channel_name)
            val importance: Int = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(NOTIFICATION_CHANNEL_GEOFENCE, name, importance)
            // A badge is not shown for geofence notifications on this channel.
            channel.setShowBadge(false)

            // Register the channel with the system.
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * The callback runs synchronously, with an error when the permission is missing or with null
     * when it is granted.
     */
    private fun checkPermissions(callback: (SdkError?) -> Unit) {
        val hasGeofencePermission = applicationContext.isForegroundAndBackgroundLocationApproved()
        if (!hasGeofencePermission) {
            val msg = applicationContext.getString(R.string.error_flybuy_geofence_permission)
            val messages = mapOf("permission_error" to listOf(msg))
            // The -1 code marks an error that was detected locally, not one returned by a request.
            val error = toSdkError(ResponseEventType.FAILED, -1, messages)
            callback(error)
            return
        }

        callback(null)
    }

    private fun createGeofencePendingIntent(siteId: String?, notificationInfo: NotificationInfo?): PendingIntent {
        val intent = Intent(applicationContext, GeofenceBroadcastReceiver::class.java)
        intent.action = ACTION_GEOFENCE_EVENT
        siteId?.let { intent.putExtra(INTENT_EXTRA_SITE_ID, it) }
        notificationInfo?.let { intent.putExtra(INTENT_EXTRA_NOTIFICATION_INFO, Gson().toJson(it)) }

        // The fixed request code and FLAG_UPDATE_CURRENT give the same pending intent for
        // addGeofences() and removeGeofences().
        return PendingIntent.getBroadcast(applicationContext, PENDING_INTENT_GEOFENCE_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    @RequiresPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    internal suspend fun addGeofence(siteId: Int, siteGeofence: CircularRegion, notificationInfo: NotificationInfo): Exception? = suspendCoroutine { cont ->
        Timber.d("Adding geofence for site $siteId: lat=${siteGeofence.latitude}, long=${siteGeofence.longitude}, rad=${siteGeofence.radius}")

        // The request id is the site id, so re-adding the same site replaces that site's geofence
        // instead of creating a second one.
        val geofence = Geofence.Builder()
            .setRequestId(siteId.toString())
            .setCircularRegion(siteGeofence.latitude, siteGeofence.longitude, siteGeofence.radius)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .build()

        // INITIAL_TRIGGER_ENTER fires an enter event right away if the device is already inside
        // the region when the geofence is added.
        val geofencingRequest = GeofencingRequest.Builder().apply {
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            addGeofence(geofence)
        }.build()

        // All geofences share this intent, so the site id it carries is the one from the latest add;
        // the receiver reads the site from the triggering geofence instead.
        val pendingIntent = createGeofencePendingIntent(siteId.toString(), notificationInfo)
        LocationServices.getGeofencingClient(applicationContext)
            .addGeofences(geofencingRequest, pendingIntent)
            ?.run {
                // Exactly one of these listeners resumes the continuation: null on success, or the
                // exception on failure.
                addOnSuccessListener(GeofenceAddedListener(geofence, cont))
                addOnFailureListener(GeofenceFailureListener(geofence, cont))
            }
    }

    /**
     * Removes any Site geofences that are currently registered.
     *
     * Note: You only have to clean up each Geofence one time, so feel free to call clear() as many
     * times as you want.
     */
    fun clear(callback: (SdkError?) -> Unit) {
        checkPermissions { sdkError ->
            if (sdkError != null) {
                callback(sdkError)
                return@checkPermissions
            }

            val pendingIntent = createGeofencePendingIntent(null, null)
            val geofencingClient = LocationServices.getGeofencingClient(applicationContext)
            val task = geofencingClient.removeGeofences(pendingIntent)

            task?.apply {
                // Without an executor, Play services Task listeners run on the main thread, so the
                // callback arrives there.
                addOnSuccessListener(object : OnSuccessListener<Void?> {
                    override fun onSuccess(result: Void?) {
                        Timber.d("Geofences removed")
                        callback(null)
                    }

                })

                addOnFailureListener(object : OnFailureListener {
                    override fun onFailure(exception: Exception) {
                        Timber.e(exception)
                        val sdkError = toSdkError(exception)
                        callback(sdkError)
                    }
                })
            }
        }
    }

    /**
     * Replaces any Site geofences that are currently registered with geofences for the given [sites].
     *
     * On failure to add a geofence, the geofences are cleared again.
     */
    fun createForSites(sites: List<Site>, notificationInfo: NotificationInfo, callback: (SdkError?) -> Unit) {
        // This check runs before the permission check. Sites without a geofence still count toward
        // the limit; for example, 6 sites are rejected even if only 5 have a geofence.
        if (sites.size > MAX_GEOFENCES) {
            val msg = applicationContext.getString(
                R.string.error_flybuy_geofence_too_many_sites, MAX_GEOFENCES
            )
            val error =
                toSdkError(ResponseEventType.FAILED, -1, mapOf("geofence_error" to listOf(msg)))
            callback(error)
            return
        }

        checkPermissions { sdkError ->
            if (sdkError != null) {
                callback(sdkError)
                return@checkPermissions
            }

            // Clearing first is what makes this a replace instead of an append to the existing
            // geofences.
            clear { clearError ->
                if (clearError != null) {
                    callback(clearError)
                    return@clear
                }

                // Adds run one at a time, each suspending until Play services answers. The
                // callback is invoked from this coroutine, not from the caller's thread.
                CoroutineScope(Dispatchers.IO).launch {
                    for (site in sites) {
                        site.geofence?.let {
                            val geofenceAddError = addGeofence(site.id, it, notificationInfo)
                            // The first failure stops the loop, so later sites are never added.
                            // The geofences added so far are cleared again, and the result of that
                            // clear is ignored.
                            if (geofenceAddError != null) {
                                val error = toSdkError(geofenceAddError)
                                callback(error)
                                clear {  }
                                return@launch
                            }
                        }
                    }

                    callback(null)
                }
            }
        }
    }

    /**
     * Searches for sites in the region and creates Geofence(s) for them.
     *
     * At most [MAX_GEOFENCES] sites are fetched for the [region], so it is recommended to keep
     * the size of the region small.
     *
     * Note: You only have to clean up each Geofence one time, so feel free to call clear() as many times as you want.
     */
    fun createForSitesInRegion(region: CircularRegion, notificationInfo: NotificationInfo, callback: (List<Site>?, SdkError?) -> Unit) {
        checkPermissions { sdkError ->
            if (sdkError != null) {
                callback(null, sdkError)
                return@checkPermissions
            }

            clear { error ->
                if (error != null) {
                    callback(null, error)
                    return@clear
                }
                // The geofences are cleared before the fetch, so a fetch error or an empty result
                // leaves no geofences registered.
                FlyBuy.sites.fetch(region, 1, MAX_GEOFENCES) { fetchedSites, fetchError ->
                    if (fetchError != null) {
                        // On a fetch error, whatever list the fetch returned is passed through
                        // along with the error.
                        callback(fetchedSites, fetchError)
                        return@fetch
                    }

                    // A null list with no error is reported as (null, null), and no geofences are
                    // created.
                    if (fetchedSites == null) {
                        callback(null, null)
                        return@fetch
                    }

                    // createForSites clears again and checks the permission again; the fetched
                    // list is returned only after every geofence has been added.
                    createForSites(fetchedSites, notificationInfo) { addError ->
                        if (addError != null) {
                            callback(null, addError)
                            return@createForSites
                        }

                        callback(fetchedSites, null)
                    }
                }
            }
        }
    }

    // region Helper functions

    /**
     * Helper function for use when receiving an Intent (or the Extras of an Intent) to determine if
     * it matches a geofence event that FlyBuy has set something up for.
     *
     * @return A boolean indication if the intent is destined for FlyBuy Notify.
     */
    fun isFlybuyNotifyIntent(intent: Intent): Boolean {
        // This returns false when the extra is absent, because the constant it is compared with is
        // never null.
        return intent.getStringExtra(INTENT_EXTRA_MESSAGE_SOURCE) == INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY
    }

    // endregion

    // region Callbacks

    private class GeofenceAddedListener(private val geofence: Geofence, private val continuation: Continuation<Exception?>): OnSuccessListener<Void> {
        override fun onSuccess(result: Void?) {
            Timber.d("Add Geofence ${geofence.requestId}")
            continuation.resume(null)
        }
    }

    private class GeofenceFailureListener(geofence: Geofence, private val continuation: Continuation<Exception?>): OnFailureListener {
        override fun onFailure(exception: Exception) {
            Timber.e(exception)
            continuation.resume(exception)
        }
    }

    // endregion

    companion object {
        /** The NotificationChannel Id for Geofence notifications */
        const val NOTIFICATION_CHANNEL_GEOFENCE = "notification_channel_flybuy_geofence"
        /** Used to expose site_id in an intent's Bundle, when a geofence is triggered */
        const val INTENT_EXTRA_SITE_ID = "site_id"
        /** Used to expose the notification info in an intent's Bundle, when a geofence is triggered */
        const val INTENT_EXTRA_NOTIFICATION_INFO = "EXTRA_NOTIFICATION_INFO"
        /** Notification ID for FlyBuy Notify */
        const val NOTIFICATION_ID_FLYBUY_NOTIFY = 5141337
        /** Identifies the Extra key for the message_source */
        const val INTENT_EXTRA_MESSAGE_SOURCE = "message_source"
        /** Identifies the value of the message_source */
        const val INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY = "flybuy.notify"
        /** Maximum number of sites that geofences are created for */
        const val MAX_GEOFENCES = 5
        /** Identifies the action of geofence event broadcasts */
        const val ACTION_GEOFENCE_EVENT = "com.radiusnetworks.flybuy.sdk.notify.GeofenceManager.ACTION_GEOFENCE_EVENT"
        /** Request code for creating the PendingIntent */
        const val PENDING_INTENT_GEOFENCE_REQUEST_CODE = NOTIFICATION_ID_FLYBUY_NOTIFY
    }

}
