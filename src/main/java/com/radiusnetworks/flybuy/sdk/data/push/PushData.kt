package com.radiusnetworks.flybuy.sdk.data.push

import com.google.gson.annotations.SerializedName
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerState
import com.radiusnetworks.flybuy.sdk.data.order.OrderState

/**
 * The `PushData` data class is used to encapsulate the information sent in push messages
 *
 * Note: This class will usually be constructed from a [Map<String, String>]
 *       using the [toPushData] extension function
 */
data class PushData(
    /** The source of the push notification */
    @SerializedName("message_source")
    val messageSource: String?,
    /** The id of the order */
    @SerializedName("order_id")
    val id: Int,
    /** The state of the order */
    @SerializedName("order_state")
    val orderState: OrderState?,
    /** The state of this customer as a part of the order */
    @SerializedName("customer_state")
    val customerState: CustomerState?,
    /** The new Estimated Time of Arrival */
    @SerializedName("eta_at")
    val etaAt: String?
)
