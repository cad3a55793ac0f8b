/*
 * Keeps a local list of open orders in step with the store through a LiveData observer, which is
 * registered in onCreate and removed in onDestroy. Fused location updates are requested at most
 * once per service life, and only when the service is started with permission. Each location
 * result goes to the remote orders repository as one event for each order in the latest list, so
 * the observer's list decides which orders get updates. A failed send is only logged.
 */
package com.radiusnetworks.flybuy.sdk.service

import android.app.Service
import android.content.Intent
import android.location.Location
import android.os.IBinder
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.FlyBuy
import com.radiusnetworks.flybuy.sdk.data.location.LocationPermissionState
import com.radiusnetworks.flybuy.sdk.data.location.LocationWithBeaconUpdate
import com.radiusnetworks.flybuy.sdk.data.location.toApiOrderEvent
import com.radiusnetworks.flybuy.sdk.data.order.open
import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.di.SdkModule
import logging.core.Logger

/**
 * Sends the device's location as a location-update event for every open order, while an order is
 * open and location is permitted. LocationManager starts it; it stops itself when no order is open
 * any more, or when it is started without location permission.
 */
@OptIn(ExperimentalUnsignedTypes::class)
class LocationService : Service() {
    private lateinit var openOrders: LiveData<List<Order>>
    private var orders: List<Order> = emptyList()
    private var updating = false

    private val fusedLocationClient by lazy { LocationServices.getFusedLocationProviderClient(this) }

    /**
     * Replaces the list on every change. An empty list stops the service, and onDestroy then
     * removes both this observer and any location request.
     */
    private val ordersObserver = Observer<List<Order>> { open ->
        orders = open.orEmpty()
        if (orders.isEmpty()) {
            Logger.log("No open orders, stopping location service")
            stopSelf()
        }
    }

    private val locationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            // Only the newest fix of a result is sent, and a result without one sends nothing.
            result.lastLocation?.let { sendLocation(it) }
        }
    }

    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        openOrders = AppDatabase.getInstance(this).orderDao().allLiveData().open()
        openOrders.observeForever(ordersObserver)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (FlyBuy.locationManager.currentLocationPermissionState() == LocationPermissionState.DENIED) {
            stopSelf()
        } else if (!updating) {
            updating = true
            val request = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(UPDATE_INTERVAL_MS)
                .setFastestInterval(FASTEST_UPDATE_INTERVAL_MS)
            fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper())
        }
        // START_NOT_STICKY means that if the system kills the service, it is not recreated until
        // something starts it again.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        openOrders.removeObserver(ordersObserver)
        if (updating) fusedLocationClient.removeLocationUpdates(locationCallback)
        super.onDestroy()
    }

    private fun sendLocation(location: Location) {
        // No beacon scan runs: nothing stores beacon regions for orders, so there are no filters.
        val update = LocationWithBeaconUpdate(location, emptyList())
        val remoteOrders = SdkModule.provideRemoteOrdersRepository(applicationContext)
        // Reads the list last set by the observer. LiveData observers and these updates both run
        // on the main looper, so the two never interleave.
        for (order in orders) {
            remoteOrders.event(update.toApiOrderEvent(order.id)) { _, error ->
                error?.let { Logger.log("Location update for order ${order.id} failed: ${it.userError()}") }
            }
        }
    }

    private companion object {
        /**
         * Updates are requested every 10 seconds but accepted as often as every 5 seconds.
         */
        const val UPDATE_INTERVAL_MS = 10_000L
        const val FASTEST_UPDATE_INTERVAL_MS = 5_000L
    }
}
