package com.radiusnetworks.flybuy.sdk.data.customer

/**
 * A data object which contains information about a Customer login
 *
 * @property email The email address of a existing and/or new Customer
 * @property password The password of a existing and/or new Customer
 */
data class LoginInfo(
    var email: String = "",
    var password: String = ""
)
