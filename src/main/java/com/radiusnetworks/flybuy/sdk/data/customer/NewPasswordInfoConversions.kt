/*
 * Copies a NewPasswordInfo into the API's SetNewPasswordRequestData, passing the three fields
 * positionally in their declared order.
 */
@file:JvmName("NewPasswordInfoKt")

package com.radiusnetworks.flybuy.sdk.data.customer

import com.radiusnetworks.flybuy.api.model.SetNewPasswordRequestData

fun NewPasswordInfo.toApiNewPassword(): SetNewPasswordRequestData {
    return SetNewPasswordRequestData(
        resetPasswordToken,
        password,
        confirmPassword
    )
}
