package com.radiusnetworks.flybuy.sdk.data.customer

/**
 * A data object which contains information about a Customer
 *
 * @property name The name of a Customer.
 * @property phone The phone number of a Customer.
 * @property carType The make of the car a Customer is using.
 * @property carColor The color of the car a Customer is using.
 * @property licensePlate The license plate of the car a Customer is using
 */
data class CustomerInfo(
    var name: String = "",
    var phone: String? = null,
    var carType: String = "",
    var carColor: String = "",
    var licensePlate: String = "",
)
