/*
 * Forwards order calls to the RemoteOrdersRepository, passing each callback through untouched. The
 * one conversion happens in event, where the SDK's OrderEventInfo becomes the API's request data
 * before it is sent. OrdersOperation sits above this class and stores the orders that come back.
 */
package com.radiusnetworks.flybuy.sdk.data.operations

import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo
import com.radiusnetworks.flybuy.sdk.data.order.OrderEventInfo
import com.radiusnetworks.flybuy.sdk.data.order.RemoteOrdersRepository
import com.radiusnetworks.flybuy.sdk.data.order.toApiOrderEvent
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.PickupWindow

/**
 * Order calls to the API, with the SDK's event turned into the API's.
 */
internal class RemoteOrdersOperation(private val remoteOrdersRepository: RemoteOrdersRepository) {
    fun fetch(callback: ((List<Order>?, SdkError?) -> Unit)?) = remoteOrdersRepository.fetch(callback)

    fun fetch(code: String, callback: ((Order?, SdkError?) -> Unit)?) =
        remoteOrdersRepository.fetch(code, callback)

    fun create(
        siteId: Int,
        partnerIdentifier: String,
        customerInfo: CustomerInfo,
        pickupWindow: PickupWindow?,
        state: String?,
        pickupType: String?,
        callback: ((Order?, SdkError?) -> Unit)?
    ) = remoteOrdersRepository.create(siteId, partnerIdentifier, customerInfo, pickupWindow, state, pickupType, callback)

    fun claim(code: String, customerInfo: CustomerInfo, pickupType: String?, callback: ((Order?, SdkError?) -> Unit)?) =
        remoteOrdersRepository.claim(code, customerInfo, pickupType, callback)

    /**
     * toApiOrderEvent maps the event type and each state field that is set; fields left unset stay
     * null. The callback carries only Unit or an error, so no order comes back from an event.
     */
    fun event(info: OrderEventInfo, callback: ((Unit?, SdkError?) -> Unit)?) =
        remoteOrdersRepository.event(info.toApiOrderEvent(), callback)

    /**
     * code is whatever the caller chose; OrdersOperation passes the redemption code, or the id as
     * text when there is none.
     */
    fun updatePushToken(code: String, token: String, callback: ((Order?, SdkError?) -> Unit)?) =
        remoteOrdersRepository.updatePushToken(code, token, callback)
}
