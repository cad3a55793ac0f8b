/*
 * Password-reset request body: the email under a data key.
 */
package com.radiusnetworks.flybuy.api.model

internal data class RequestNewPasswordRequest(val data: RequestNewPasswordRequestData)

internal data class RequestNewPasswordRequestData(val email: String)
