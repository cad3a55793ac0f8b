/*
 * Declares the customer account calls, each reporting through an optional callback that receives a
 * result and an error, both nullable; logout's callback gets only the error. CustomerOperation
 * forwards every call here, and its signUp chains create into upgrade.
 */
package com.radiusnetworks.flybuy.sdk.data.customer

import androidx.lifecycle.LiveData
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.room.domain.Customer

/**
 * The customer's account on the API, with the signed-in customer kept locally.
 */
internal interface CustomersRepository {
    /**
     * A LiveData, so observers hear of each change; currentUser instead answers at once, with no
     * callback.
     */
    val customers: LiveData<List<Customer>>

    fun currentUser(): Customer?

    fun create(customerInfo: CustomerInfo, customerConsent: CustomerConsent, callback: ((Customer?, SdkError?) -> Unit)?)

    fun upgrade(loginInfo: LoginInfo, callback: ((Customer?, SdkError?) -> Unit)?)

    fun login(loginInfo: LoginInfo, callback: ((Customer?, SdkError?) -> Unit)?)

    fun loginWithToken(token: String, callback: ((Customer?, SdkError?) -> Unit)?)

    fun logout(callback: ((SdkError?) -> Unit)?)

    fun requestNewPassword(email: String, callback: ((Unit?, SdkError?) -> Unit)?)

    fun setNewPassword(newPasswordInfo: NewPasswordInfo, callback: ((Customer?, SdkError?) -> Unit)?)

    fun update(customerInfo: CustomerInfo, callback: ((Customer?, SdkError?) -> Unit)?)
}
