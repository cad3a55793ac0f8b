@file:JvmName("ByteConversions")

package com.radiusnetworks.flybuy.sdk.presence.util

import com.radiusnetworks.flybuy.sdk.util.toByteArray
import java.nio.ByteBuffer
import java.util.UUID

/**
 * Big-endian conversions between numbers, UUIDs and bytes, as the presence locator builds its
 * advertising bytes and characteristic UUIDs.
 */
fun ByteArray.bytesToInt(offset: Int): Int = ByteBuffer.wrap(this, offset, Int.SIZE_BYTES).int

fun ByteArray.bytesToLong(offset: Int): Long = ByteBuffer.wrap(this, offset, Long.SIZE_BYTES).long

fun intToBytes(value: Int): ByteArray = ByteBuffer.allocate(Int.SIZE_BYTES).putInt(value).array()

fun Long.longToBytes(): ByteArray = ByteBuffer.allocate(Long.SIZE_BYTES).putLong(this).array()

/** The same 16 bytes as [toByteArray], most significant bits first. */
fun UUID.uuidToBytes(): ByteArray = toByteArray()
