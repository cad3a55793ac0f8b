package com.radiusnetworks.flybuy.sdk.data.push

import androidx.annotation.RestrictTo
import com.google.gson.annotations.SerializedName

/**
 * Object representing the internal push message payload contract
 *
 * Note: This class is only used internally to mirror the JSON
 * structure of push messages.
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class PushMessagePayload(
    /** The source of the push notification */
    @SerializedName("message_source")
    val messageSource: String?,
    /** The id of the order */
    @SerializedName("order_id")
    val id: Int,
    /** The state of the order */
    @SerializedName("order_state")
    val orderState: String?,
    /** The state of this customer as a part of the order */
    @SerializedName("customer_state")
    val customerState: String?,
    /** The new Estimated Time of Arrival */
    @SerializedName("eta_at")
    val etaAt: String?
)
