@file:JvmName("PushMessagePayloadKt")

package com.radiusnetworks.flybuy.sdk.data.push

import com.google.gson.Gson
import com.google.gson.JsonParseException

/**
 * Reads a push message's data map (every value a string) as the payload; null when a value does
 * not fit its field, such as an order_id that is not a number.
 */
internal fun Map<String, String>.toPushMessagePayload(): PushMessagePayload? {
    val gson = Gson()
    return try {
        gson.fromJson(gson.toJsonTree(this), PushMessagePayload::class.java)
    } catch (e: JsonParseException) {
        null
    }
}
