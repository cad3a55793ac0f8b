package com.radiusnetworks.flybuy.sdk.data.operations

import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo
import com.radiusnetworks.flybuy.sdk.data.order.LocalOrdersRepository
import com.radiusnetworks.flybuy.sdk.data.order.OrderEventInfo
import com.radiusnetworks.flybuy.sdk.data.order.isOpen
import com.radiusnetworks.flybuy.sdk.data.push.PushData
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.PickupWindow
import org.threeten.bp.Instant

/**
 * Order calls for the orders manager: every order the API answers with is kept in the local store
 * before the callback runs (fetching all replaces the store; an order fetched by code for claiming
 * is not kept).
 */
internal class OrdersOperation(
    private val localOrdersRepository: LocalOrdersRepository,
    private val remoteOrdersOperation: RemoteOrdersOperation
) {
    val open: List<Order>
        get() = localOrdersRepository.getAll().filter { it.isOpen() }

    fun fetch(callback: ((List<Order>?, SdkError?) -> Unit)?) {
        remoteOrdersOperation.fetch { orders, sdkError ->
            orders?.let { localOrdersRepository.replaceAll(it) }
            callback?.invoke(orders, sdkError)
        }
    }

    fun fetch(code: String, callback: ((Order?, SdkError?) -> Unit)?) =
        remoteOrdersOperation.fetch(code, callback)

    fun create(
        siteId: Int,
        partnerIdentifier: String,
        customerInfo: CustomerInfo,
        pickupWindow: PickupWindow?,
        state: String?,
        pickupType: String?,
        callback: ((Order?, SdkError?) -> Unit)?
    ) = remoteOrdersOperation.create(siteId, partnerIdentifier, customerInfo, pickupWindow, state, pickupType, keep(callback))

    fun claim(code: String, customerInfo: CustomerInfo, pickupType: String?, callback: ((Order?, SdkError?) -> Unit)?) =
        remoteOrdersOperation.claim(code, customerInfo, pickupType, keep(callback))

    fun updatePushToken(order: Order, token: String, callback: ((Order?, SdkError?) -> Unit)?) =
        remoteOrdersOperation.updatePushToken(order.redemptionCode ?: order.id.toString(), token, keep(callback))

    /**
     * Sends the event; once the API has taken it, the stored order gets the state it carries and
     * is handed to the callback (null when the order is not stored).
     */
    fun event(info: OrderEventInfo, callback: ((Order?, SdkError?) -> Unit)?) {
        remoteOrdersOperation.event(info) { _, sdkError ->
            if (sdkError != null) {
                callback?.invoke(null, sdkError)
            } else {
                callback?.invoke(update(info.orderId) {
                    it.copy(
                        customerState = info.customerState ?: it.customerState,
                        orderState = info.orderState ?: it.orderState
                    )
                }, null)
            }
        }
    }

    /**
     * Brings the stored order a push message names up to date; null when it is not stored.
     */
    fun update(pushData: PushData): Order? = update(pushData.id) {
        it.copy(
            orderState = pushData.orderState ?: it.orderState,
            customerState = pushData.customerState ?: it.customerState,
            etaAt = pushData.etaAt?.let { etaAt -> Instant.parse(etaAt) } ?: it.etaAt
        )
    }

    private fun update(orderId: Int, change: (Order) -> Order): Order? =
        localOrdersRepository.get(orderId)?.let(change)?.also { localOrdersRepository.insert(it) }

    private fun keep(callback: ((Order?, SdkError?) -> Unit)?): (Order?, SdkError?) -> Unit =
        { order, sdkError ->
            order?.let { localOrdersRepository.insert(it) }
            callback?.invoke(order, sdkError)
        }
}
