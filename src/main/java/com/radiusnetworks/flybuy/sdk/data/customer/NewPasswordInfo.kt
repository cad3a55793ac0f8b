/*
 * Holds a password reset token with the new password and its confirmation, all mutable and
 * defaulting to empty strings.
 */
package com.radiusnetworks.flybuy.sdk.data.customer

data class NewPasswordInfo(
    var resetPasswordToken: String = "",
    var password: String = "",
    var confirmPassword: String = ""
)
