package com.radiusnetworks.flybuy.sdk.manager

import android.content.Context
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.toSdkError
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerState
import com.radiusnetworks.flybuy.sdk.data.operations.OrdersOperation
import com.radiusnetworks.flybuy.sdk.data.order.OrderEventInfo
import com.radiusnetworks.flybuy.sdk.data.order.OrderEventType
import com.radiusnetworks.flybuy.sdk.data.order.OrderState
import com.radiusnetworks.flybuy.sdk.data.push.toPushData
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.PickupWindow
import com.radiusnetworks.flybuy.sdk.di.SdkModule

class OrdersManager(context: Context) {

    private val applicationContext = context.applicationContext

    /**
     * The last push token the app handed on; every order created or claimed afterwards gets it.
     */
    @Volatile
    private var pushToken: String? = null

    /**
     * Built from SdkModule on every access, like the other managers' operations.
     */
    internal val ordersOperation: OrdersOperation
        get() = SdkModule.provideOrdersOperation(
            SdkModule.provideLocalOrdersRepository(applicationContext),
            SdkModule.provideRemoteOrdersRepository(applicationContext)
        )

    /**
     * The open orders in the local store.
     */
    val open: List<Order>
        get() = ordersOperation.open

    /**
     * Fetches the customer's orders; they replace the local store. The callback runs on the main
     * thread with the orders or an error.
     */
    fun fetch(callback: ((List<Order>?, SdkError?) -> Unit)? = null) {
        ordersOperation.fetch(callback)
    }

    /**
     * Fetches the order with the redemption code [code], for claiming.
     */
    fun fetch(code: String, callback: ((Order?, SdkError?) -> Unit)? = null) {
        ordersOperation.fetch(code, callback)
    }

    fun create(
        siteId: Int,
        partnerIdentifier: String,
        customerInfo: CustomerInfo,
        pickupWindow: PickupWindow? = null,
        state: String? = null,
        pickupType: String? = null,
        callback: ((Order?, SdkError?) -> Unit)? = null
    ) {
        ordersOperation.create(siteId, partnerIdentifier, customerInfo, pickupWindow, state, pickupType, withPushToken(callback))
    }

    /**
     * Binds the order with the redemption code [code] to the signed-in customer.
     */
    fun claim(
        code: String,
        customerInfo: CustomerInfo,
        pickupType: String? = null,
        callback: ((Order?, SdkError?) -> Unit)? = null
    ) {
        ordersOperation.claim(code, customerInfo, pickupType, withPushToken(callback))
    }

    fun event(orderId: Int, customerState: CustomerState?, callback: ((Order?, SdkError?) -> Unit)? = null) {
        event(OrderEventInfo(orderId, OrderEventType.CUSTOMER_STATE_UPDATED, customerState = customerState), callback)
    }

    fun event(orderId: Int, orderState: OrderState, callback: ((Order?, SdkError?) -> Unit)? = null) {
        event(OrderEventInfo(orderId, OrderEventType.STATE_UPDATED, orderState = orderState), callback)
    }

    /**
     * Sends the event; the callback gets the stored order with the state the event carried.
     */
    fun event(orderEventInfo: OrderEventInfo, callback: ((Order?, SdkError?) -> Unit)? = null) {
        ordersOperation.event(orderEventInfo, callback)
    }

    /**
     * Hands a new push token to every open order that does not have it yet.
     */
    fun updatePushToken(token: String) {
        pushToken = token
        val operation = ordersOperation
        operation.open.filter { it.pushToken != token }.forEach { operation.updatePushToken(it, token, null) }
    }

    /**
     * A pickup-SDK push message ("message_source" flybuy) brings its stored order up to date;
     * other messages are not the SDK's. The callback runs once: with null, or with the error of a
     * payload that cannot be read (such as an eta_at that is no instant).
     */
    fun onMessageReceived(data: Map<String, String>, callback: (SdkError?) -> Unit) {
        val sdkError = try {
            data.toPushData()?.let { ordersOperation.update(it) }
            null
        } catch (e: Exception) {
            e.toSdkError()
        }
        callback(sdkError)
    }

    private fun withPushToken(callback: ((Order?, SdkError?) -> Unit)?): (Order?, SdkError?) -> Unit =
        { order, sdkError ->
            val token = pushToken
            if (order != null && token != null && order.pushToken != token) {
                ordersOperation.updatePushToken(order, token, null)
            }
            callback?.invoke(order, sdkError)
        }
}
