/*
 * A reset token, the new password and its confirmation, in the API's snake_case names.
 */
package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

data class SetNewPasswordRequestData(
    @SerializedName("reset_password_token") val resetPasswordToken: String,
    val password: String,
    @SerializedName("password_confirmation") val passwordConfirmation: String,
)
