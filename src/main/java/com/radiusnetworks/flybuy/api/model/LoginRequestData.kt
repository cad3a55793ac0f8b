/*
 * Holds the email and password that go inside a login request's data object.
 */
package com.radiusnetworks.flybuy.api.model

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
data class LoginRequestData(
    val email: String,
    val password: String
)
