/*
 * Converts between the API's order models and the SDK's: toOrder turns an API order into the
 * stored Order, and the two CustomerInfo extensions build the request bodies for creating and
 * claiming an order. Timestamps are read with Instant.parse, which throws on text that is not an
 * ISO-8601 instant; a null timestamp stays null. State strings go through toOrderState and
 * toCustomerState, so an unrecognised order state becomes UNKNOWN.
 */
@file:JvmName("OrderConversionsKt")

package com.radiusnetworks.flybuy.sdk.data.order

import com.radiusnetworks.flybuy.api.model.ClaimOrderRequestData
import com.radiusnetworks.flybuy.api.model.CreateOrderRequestData
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo
import com.radiusnetworks.flybuy.sdk.data.customer.toCustomerState
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.PickupWindow
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.data.room.domain.toApiString
import com.radiusnetworks.flybuy.sdk.data.room.domain.toPickupWindow
import org.threeten.bp.Instant
import com.radiusnetworks.flybuy.api.model.Order as ApiOrder

/**
 * The API's order as the local store keeps it. A missing partner identifier becomes "".
 */
internal fun ApiOrder.toOrder(): Order = Order(
    id = id,
    type = type,
    createdAt = createdAt?.let { Instant.parse(it) },
    arrivedAt = arrivedAt?.let { Instant.parse(it) },
    updatedAt = updatedAt?.let { Instant.parse(it) },
    redeemedAt = redeemedAt?.let { Instant.parse(it) },
    customerState = customerState?.toCustomerState(),
    orderState = state?.toOrderState(),
    etaAt = etaAt?.let { Instant.parse(it) },
    displayName = displayName,
    displayDetail = displayDetail,
    partnerIdentifier = partnerIdentifier ?: "",
    redemptionCode = redemptionCode,
    customerId = customerId,
    pickupWindow = pickupWindow?.toPickupWindow(),
    pickupType = pickupType,
    site = site?.let { Site(it) },
    customer = customer?.let {
        // The phone is passed as it is; a missing name, car type, car colour or licence plate
        // becomes "".
        CustomerInfo(it.name ?: "", it.phone, it.carType ?: "", it.carColor ?: "", it.licensePlate ?: "")
    },
    pushToken = pushToken,
)

/**
 * Arguments are positional, so their order must match CreateOrderRequestData's constructor. The
 * pickup window goes as the string toApiString makes of it, and that call is made even when the
 * window is null.
 */
internal fun CustomerInfo.toCreateOrderRequestData(
    siteId: Int,
    partnerIdentifier: String,
    pickupWindow: PickupWindow?,
    state: String?,
    pickupType: String?,
) = CreateOrderRequestData(
    siteId, partnerIdentifier, name, phone, carType, carColor, licensePlate,
    pickupWindow.toApiString(), state, pickupType
)

/**
 * The same customer fields as creation, without site, partner identifier, pickup window or state.
 */
internal fun CustomerInfo.toClaimOrderRequestData(pickupType: String?) =
    ClaimOrderRequestData(name, phone, carType, carColor, licensePlate, pickupType)
