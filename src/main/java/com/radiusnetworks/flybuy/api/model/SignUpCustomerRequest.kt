/*
 * Wraps SignUpRequestData in the API's data envelope.
 */
package com.radiusnetworks.flybuy.api.model

internal data class SignUpCustomerRequest(val data: SignUpRequestData)
