/*
 * Starts the location service while there are open orders and location permission is not denied.
 * It also sends a PERMISSION_UPDATE event for each open order when the permission state changes.
 * An observer on the database's open-order LiveData re-runs this check on every change, but only
 * between onActivityStarted and onActivityStopped, which add and remove it. The last seen
 * permission state is kept in FlyBuy.lastLocationPermissionState, outside this class, and events
 * are sent only when the current state differs from it.
 */
package com.radiusnetworks.flybuy.sdk.manager

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.radiusnetworks.flybuy.sdk.FlyBuy
import com.radiusnetworks.flybuy.sdk.data.location.LocationPermissionState
import com.radiusnetworks.flybuy.sdk.data.order.open
import com.radiusnetworks.flybuy.sdk.data.order.OrderEventInfo
import com.radiusnetworks.flybuy.sdk.data.order.OrderEventType
import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.service.LocationService
import logging.core.Logger

class LocationManager(context: Context) {

    private val applicationContext = context.applicationContext
    /**
     * Only observed between onActivityStarted and onActivityStopped.
     */
    private var orders: LiveData<List<Order>> = AppDatabase.getInstance(context).orderDao().allLiveData().open()

    private val ordersObserver: Observer<List<Order>>

    init {
        ordersObserver = object : Observer<List<Order>> {
            // The emitted list is ignored; the check re-reads FlyBuy.orders.open itself.
            override fun onChanged(openOrders: List<Order>?) {
                Logger.log("Orders Changed!")
                checkIfLocationShouldStartStop()
            }
        }
    }

    private fun startLocationService(context: Context) {
        val intent = Intent(context, LocationService::class.java)
        // Starting the service can throw an IllegalStateException; log it and carry on.
        try {
            context.startService(intent)
        } catch (e: IllegalStateException) {
            Logger.logError(e)
        }
    }

    /**
     * Requests a service start on every qualifying call, including repeated order changes, without
     * checking whether the service already runs.
     */
    fun checkIfLocationShouldStartStop() {
        val openOrders = FlyBuy.orders.open
        val locationPermissionState = currentLocationPermissionState()

        if (locationPermissionState != LocationPermissionState.DENIED && openOrders.size > 0) {
            Logger.log("Starting location service...")
            startLocationService(applicationContext)
        }

        // For example, a last state of AUTHORIZED_ALWAYS, a current state of
        // AUTHORIZED_WHEN_IN_USE and two open orders produce two events.
        if (locationPermissionState != FlyBuy.lastLocationPermissionState) {
            if (openOrders.size > 0) {
                for (openOrder in openOrders) {
                    val orderEvent = OrderEventInfo(
                        openOrder.id,
                        OrderEventType.PERMISSION_UPDATE,
                        locationPermissionState = locationPermissionState
                    )
                    FlyBuy.orders.event(orderEvent)
                }
            }
        }
        // Updated even when there are no open orders, so a change that happens then is never
        // reported later.
        FlyBuy.lastLocationPermissionState = locationPermissionState
    }

    /**
     * Checks the current state of the location permission
     *
     * @return Returns a [LocationPermissionState] with the current location permission state
     */
    internal fun currentLocationPermissionState(): LocationPermissionState {
        // Below API 23 permissions are granted at install, so the method falls through to
        // AUTHORIZED_ALWAYS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Either coarse or fine access is enough to avoid DENIED.
            if (applicationContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && applicationContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ){
                return LocationPermissionState.DENIED
            }

            // Background location is a permission of its own from API 29; before it, a granted
            // location permission covers the background too.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && applicationContext.checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return LocationPermissionState.AUTHORIZED_WHEN_IN_USE
            }
        }
        return LocationPermissionState.AUTHORIZED_ALWAYS
    }

    fun onActivityStarted() {
        // observeForever keeps the observer until it is removed, so each call needs a matching
        // onActivityStopped.
        orders.observeForever(ordersObserver)
    }

    fun onActivityStopped() {
        orders.removeObserver(ordersObserver)
    }
}
