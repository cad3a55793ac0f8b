@file:JvmName("RoomConvertersKt")

package com.radiusnetworks.flybuy.sdk.data.room

/**
 * Values are ordinals: out-of-range gives null, and reordering constants remaps stored values.
 */
private inline fun <reified T : Enum<T>> Int.toEnum(): T? = enumValues<T>().getOrNull(this)

private fun <T : Enum<T>> T.toInt(): Int = ordinal
