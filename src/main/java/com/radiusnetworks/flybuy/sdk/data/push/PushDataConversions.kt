@file:JvmName("PushDataKt")

package com.radiusnetworks.flybuy.sdk.data.push

import com.radiusnetworks.flybuy.sdk.data.customer.toCustomerState
import com.radiusnetworks.flybuy.sdk.data.order.toOrderState

/**
 * Extension function used to convert the internal object [PushMessagePayload] to the public [PushData]
 */
fun PushMessagePayload.toPushData() = PushData(
    messageSource,
    id,
    orderState?.toOrderState(),
    customerState?.toCustomerState(),
    etaAt
)

/**
 * Extension function to parse the push message payload into the `public` data model [PushData]
 *
 * Note: The [Map] must have all keys and values converted to string for it to work.
 *
 * @return [PushData] if the message source matches the expected source. Otherwise, `null` will be returned.
 */
fun Map<String, String>.toPushData() = toPushMessagePayload()?.run {
    // Source match is exact and case-sensitive; another source, a null source or an unparsed
    // payload all give null.
    if (messageSource == "flybuy") {
        // This is the payload, so the payload overload runs.
        this.toPushData()
    } else {
        null
    }
}
