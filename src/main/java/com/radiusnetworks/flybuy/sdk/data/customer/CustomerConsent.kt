package com.radiusnetworks.flybuy.sdk.data.customer

/**
 * A data object which contains information about a Customer giving consent for certain items.
 *
 * @property termsOfService If the customer has agreed to the "Terms Of Service".
 * @property ageVerification If the customer has agreed to age verification.
 */
data class CustomerConsent(
    var termsOfService: Boolean = false,
    var ageVerification: Boolean = false,
)
