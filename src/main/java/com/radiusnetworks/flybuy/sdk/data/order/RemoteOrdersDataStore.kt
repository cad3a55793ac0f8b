/*
 * Implements the orders API on the shared executeApi helper, which runs a request lambda and hands
 * the callback either a converted result or an error. Calls that answer with one order go through
 * executeOrder, which turns the response's data into a stored-format Order. The list fetch maps
 * each entry, and the event call returns only Unit. Request bodies for create and claim are built
 * from CustomerInfo by the order conversion functions.
 */
package com.radiusnetworks.flybuy.sdk.data.order

import android.content.Context
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.api.model.ClaimOrderRequest
import com.radiusnetworks.flybuy.api.model.CreateOrderRequest
import com.radiusnetworks.flybuy.api.model.OrderEventRequest
import com.radiusnetworks.flybuy.api.model.OrderEventRequestData
import com.radiusnetworks.flybuy.api.model.OrderResponse
import com.radiusnetworks.flybuy.api.model.UpdateOrderRequest
import com.radiusnetworks.flybuy.api.model.UpdateOrderRequestData
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.executeApi
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.PickupWindow
import retrofit2.Call

internal class RemoteOrdersDataStore(private val applicationContext: Context) : RemoteOrdersRepository {

    override fun fetch(callback: ((List<Order>?, SdkError?) -> Unit)?) {
        // A response with no data list yields an empty list rather than an error.
        executeApi(
            context = applicationContext,
            request = { FlyBuyApi.service.getOrders() },
            sdkResponse = { response -> response.data.orEmpty().map { it.toOrder() } },
            callback = callback
        )
    }

    override fun fetch(code: String, callback: ((Order?, SdkError?) -> Unit)?) =
        executeOrder({ FlyBuyApi.service.getOrderForEdit(code) }, callback)

    override fun create(
        siteId: Int,
        partnerIdentifier: String,
        customerInfo: CustomerInfo,
        pickupWindow: PickupWindow?,
        state: String?,
        pickupType: String?,
        callback: ((Order?, SdkError?) -> Unit)?
    ) {
        val data = customerInfo.toCreateOrderRequestData(siteId, partnerIdentifier, pickupWindow, state, pickupType)
        // The request body is built once, before the request lambda is handed to executeApi.
        executeOrder({ FlyBuyApi.service.createOrder(CreateOrderRequest(data)) }, callback)
    }

    override fun claim(
        code: String,
        customerInfo: CustomerInfo,
        pickupType: String?,
        callback: ((Order?, SdkError?) -> Unit)?
    ) {
        val data = customerInfo.toClaimOrderRequestData(pickupType)
        executeOrder({ FlyBuyApi.service.claimOrder(code, ClaimOrderRequest(data)) }, callback)
    }

    override fun event(event: OrderEventRequestData, callback: ((Unit?, SdkError?) -> Unit)?) {
        // The response body is ignored: sdkResponse returns Unit, so success means only that
        // executeApi reported no error.
        executeApi(
            context = applicationContext,
            request = { FlyBuyApi.service.postOrderEvent(OrderEventRequest(event)) },
            sdkResponse = { },
            callback = callback
        )
    }

    /**
     * The push token is the only field this update sends.
     */
    override fun updatePushToken(code: String, token: String, callback: ((Order?, SdkError?) -> Unit)?) =
        executeOrder({ FlyBuyApi.service.updateOrder(code, UpdateOrderRequest(UpdateOrderRequestData(token))) }, callback)

    /**
     * A request answered with one order. A body without an order is an error, so the callback
     * always gets one of the two.
     */
    private fun executeOrder(request: () -> Call<OrderResponse>, callback: ((Order?, SdkError?) -> Unit)?) {
        // The !! turns a body without an order into a NullPointerException inside sdkResponse.
        executeApi(
            context = applicationContext,
            request = request,
            sdkResponse = { response -> response.data!!.toOrder() },
            callback = callback
        )
    }
}
