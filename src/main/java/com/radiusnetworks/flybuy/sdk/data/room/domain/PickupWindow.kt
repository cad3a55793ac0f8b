/*
 * Holds a start/end Instant pair and converts it to and from a "start/end" string, where parsing
 * yields null rather than throwing on malformed input.
 */
package com.radiusnetworks.flybuy.sdk.data.room.domain

import org.threeten.bp.Instant

public class PickupWindow {
  public val start: Instant
  public val end: Instant

  public constructor(
    start: Instant,
    end: Instant
  ) {
    this.start = start
    this.end = end
  }

  /**
   * A single instant becomes a zero-length window.
   */
  public constructor(dateTime: Instant) : this(dateTime, dateTime)
}

public fun PickupWindow?.toApiString(): String? =
    this?.let { "${it.start}/${it.end}" }

public fun String.toPickupWindow(): PickupWindow? {
  return try {
    val out = this.split("/")
    // Any input without exactly one slash gives null.
    if(out.size == 2) {
      val start = Instant.parse(out[0])
      val end = Instant.parse(out[1])
      PickupWindow(start, end)
    } else {
      null
    }
  } catch( exception : Exception ) {
    null
  }
}
