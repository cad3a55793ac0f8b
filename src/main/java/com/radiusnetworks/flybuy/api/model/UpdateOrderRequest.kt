/*
 * Request body that sets an order's push_token under a data key; lint keeps both classes inside
 * the SDK's library group.
 */
package com.radiusnetworks.flybuy.api.model

import androidx.annotation.RestrictTo
import com.google.gson.annotations.SerializedName

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal data class UpdateOrderRequest(val data: UpdateOrderRequestData)

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal data class UpdateOrderRequestData(@SerializedName("push_token") val pushToken: String)
