/*
 * Room type converters storing UUIDs and Instants as strings and both state enums as ordinals;
 * each writer has a matching reader, so values round-trip.
 */
@file:JvmName("RoomConvertersKt")

package com.radiusnetworks.flybuy.sdk.data.room

import androidx.room.TypeConverter
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerState
import com.radiusnetworks.flybuy.sdk.data.order.OrderState
import org.threeten.bp.Instant
import java.util.UUID

/**
 * An ordinal outside the enum, such as -1, becomes null through getOrNull instead of throwing.
 */
private inline fun <reified T : Enum<T>> Int.toEnum(): T? = enumValues<T>().getOrNull(this)

/**
 * Stored numbers follow declaration order, so reordering enum constants changes what saved rows
 * decode to.
 */
private fun <T : Enum<T>> T.toInt(): Int = ordinal

/**
 * Room type converters: UUIDs and instants as text, the customer and order states as ordinals.
 * Each returns null for null.
 */
class RoomConverters {
    @TypeConverter
    fun uuidToString(uuid: UUID?): String? = uuid?.toString()

    /**
     * Malformed text throws from UUID.fromString rather than returning null.
     */
    @TypeConverter
    fun fromString(value: String?): UUID? = value?.let { UUID.fromString(it) }

    /**
     * Expects the ISO-8601 text fromInstant writes; anything else throws.
     */
    @TypeConverter
    fun toInstant(value: String?): Instant? = value?.let { Instant.parse(it) }

    @TypeConverter
    fun fromInstant(instant: Instant?): String? = instant?.toString()

    @TypeConverter
    fun intToCustomerState(value: Int?): CustomerState? = value?.toEnum<CustomerState>()

    @TypeConverter
    fun customerStateToInt(state: CustomerState?): Int? = state?.toInt()

    @TypeConverter
    fun intToOrderState(value: Int?): OrderState? = value?.toEnum<OrderState>()

    @TypeConverter
    fun orderStateToInt(state: OrderState?): Int? = state?.toInt()
}
