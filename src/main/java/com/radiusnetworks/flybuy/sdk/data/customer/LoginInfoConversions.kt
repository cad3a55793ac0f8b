/*
 * Turns a LoginInfo into the API request bodies for login and sign-up, copying email and password
 * as they stand with no trimming or checks.
 */
@file:JvmName("LoginInfoKt")

package com.radiusnetworks.flybuy.sdk.data.customer

import com.radiusnetworks.flybuy.api.model.LoginRequestData
import com.radiusnetworks.flybuy.api.model.SignUpRequestData

internal fun LoginInfo.toApiLogin(): LoginRequestData {
    return LoginRequestData(
        email,
        password
    )
}

// The password doubles as its confirmation.
internal fun LoginInfo.toApiSignUp(): SignUpRequestData {
    return SignUpRequestData(
        email,
        password,
        password
    )
}
