package com.radiusnetworks.flybuy.sdk.data.order

import com.radiusnetworks.flybuy.api.model.OrderEventRequestData
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.PickupWindow

/**
 * The orders API. Each callback runs once on the main thread, with the result or an error.
 */
internal interface RemoteOrdersRepository {
    /** The signed-in customer's orders. */
    fun fetch(callback: ((List<Order>?, SdkError?) -> Unit)?)

    /** The order with redemption code [code], for claiming. */
    fun fetch(code: String, callback: ((Order?, SdkError?) -> Unit)?)

    fun create(
        siteId: Int,
        partnerIdentifier: String,
        customerInfo: CustomerInfo,
        pickupWindow: PickupWindow?,
        state: String?,
        pickupType: String?,
        callback: ((Order?, SdkError?) -> Unit)?
    )

    /** Binds the order with redemption code [code] to the signed-in customer. */
    fun claim(
        code: String,
        customerInfo: CustomerInfo,
        pickupType: String?,
        callback: ((Order?, SdkError?) -> Unit)?
    )

    fun event(event: OrderEventRequestData, callback: ((Unit?, SdkError?) -> Unit)?)

    /** Sets the push token of the order [code] names: its redemption code, or its id when it has none. */
    fun updatePushToken(code: String, token: String, callback: ((Order?, SdkError?) -> Unit)?)
}
