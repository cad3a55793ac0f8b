/*
 * Routes app lifecycle, push-token, permission and push-message events to the managers that
 * configure() builds. configure() must run before anything else, because every other method reads
 * a lateinit manager and throws UninitializedPropertyAccessException until it has. presence is
 * nullable instead and stays null until then.
 */
package com.radiusnetworks.flybuy.sdk

import android.content.Context
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.LocationPermissionState
import com.radiusnetworks.flybuy.sdk.manager.ConfigManager
import com.radiusnetworks.flybuy.sdk.manager.CustomerManager
import com.radiusnetworks.flybuy.sdk.manager.LocationManager
import com.radiusnetworks.flybuy.sdk.manager.OrdersManager
import com.radiusnetworks.flybuy.sdk.manager.SitesManager
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.presence.PresenceManager

/**
 * The SDK's entry point. configure() creates every manager; Java reads customer, orders and sites
 * as static fields.
 */
object FlyBuy {
    lateinit var customer: CustomerManager
    lateinit var orders: OrdersManager
    lateinit var sites: SitesManager
    lateinit var notify: NotifyManager
    lateinit var config: ConfigManager
    var presence: PresenceManager? = null
    internal lateinit var locationManager: LocationManager

    var lastLocationPermissionState: LocationPermissionState? = null

    /**
     * Sets the app token every API request carries and creates the managers.
     */
    @JvmStatic
    fun configure(context: Context, token: String) {
        // The managers get the application context, which lives as long as the process, instead of
        // the Activity or Service that was passed in.
        val ctx = context.applicationContext
        FlyBuyApi.appToken = token
        // The lambda runs on each request, so the header follows the customer manager's current
        // customer at that moment. It reads customer, which is assigned on the next line, so a
        // request sent before that assignment would throw.
        FlyBuyApi.customerToken = { customer.current?.token }
        customer = CustomerManager(ctx)
        orders = OrdersManager(ctx)
        sites = SitesManager(ctx)
        notify = NotifyManager(ctx)
        presence = PresenceManager(ctx)
        config = ConfigManager(ctx)
        locationManager = LocationManager(ctx)
    }

    @JvmStatic
    fun onNewPushToken(token: String) {
        orders.updatePushToken(token)
    }

    @JvmStatic
    fun onActivityStarted() {
        locationManager.onActivityStarted()
    }

    @JvmStatic
    fun onActivityStopped() {
        locationManager.onActivityStopped()
    }

    @JvmStatic
    fun onLocationPermissionChanged() {
        // Lets the location manager start or stop tracking after the app's location permission
        // changes.
        locationManager.checkIfLocationShouldStartStop()
    }

    /**
     * Hands a push message's data to the orders; a pickup-SDK payload updates its order.
     */
    @JvmStatic
    fun onMessageReceived(data: Map<String, String>, callback: (SdkError?) -> Unit) {
        orders.onMessageReceived(data, callback)
    }
}
