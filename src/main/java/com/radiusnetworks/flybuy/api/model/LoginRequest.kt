/*
 * Nests the email and password under a single data key for a login body.
 */
package com.radiusnetworks.flybuy.api.model

data class LoginRequest(
    val data: LoginRequestData
)
