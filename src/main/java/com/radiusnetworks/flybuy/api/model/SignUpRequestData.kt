/*
 * Email, password and password_confirmation sent when signing a customer up.
 */
package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

internal data class SignUpRequestData(
    val email: String,
    val password: String,
    @SerializedName("password_confirmation") val passwordConfirmation: String,
)
