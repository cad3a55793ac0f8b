package com.radiusnetworks.flybuy.api.model

/**
 * A beacon seen near the customer, as an order event carries it.
 */
data class Beacon(
    val uuid: String,
    val major: Int,
    val minor: Int,
    val rssi: Int
)
