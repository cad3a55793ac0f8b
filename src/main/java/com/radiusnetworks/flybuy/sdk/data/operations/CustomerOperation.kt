/*
 * Passes each customer call straight through to the CustomersRepository it is given, with one
 * exception. signUp runs create and then, only when create yields a customer, upgrade with the
 * login info. Elsewhere the caller's callback is handed on unchanged, so it receives whatever the
 * repository reports.
 */
package com.radiusnetworks.flybuy.sdk.data.operations

import androidx.lifecycle.LiveData
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerConsent
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo
import com.radiusnetworks.flybuy.sdk.data.customer.CustomersRepository
import com.radiusnetworks.flybuy.sdk.data.customer.LoginInfo
import com.radiusnetworks.flybuy.sdk.data.customer.NewPasswordInfo
import com.radiusnetworks.flybuy.sdk.data.room.domain.Customer

/**
 * The customer jobs of CustomerManager, over the customers repository.
 */
internal class CustomerOperation(private val customersRepository: CustomersRepository) {

    /**
     * Not cached here: each read asks the repository for its LiveData.
     */
    val customers: LiveData<List<Customer>>
        get() = customersRepository.customers

    fun currentUser(): Customer? = customersRepository.currentUser()

    fun create(customerInfo: CustomerInfo, customerConsent: CustomerConsent, callback: ((Customer?, SdkError?) -> Unit)?) {
        customersRepository.create(customerInfo, customerConsent, callback)
    }

    /**
     * Creates the customer, then gives the new account its login.
     */
    fun signUp(
        customerInfo: CustomerInfo,
        loginInfo: LoginInfo,
        customerConsent: CustomerConsent,
        callback: ((Customer?, SdkError?) -> Unit)?,
    ) {
        // create gets its own lambda, so the caller's callback never sees the customer create
        // returns; it hears either create's error or upgrade's result.
        customersRepository.create(customerInfo, customerConsent) { customer, sdkError ->
            if (customer == null) {
                // create gave no customer, so its error is reported and upgrade is never tried. If
                // the repository answered with neither a customer nor an error, the caller gets
                // null for both.
                callback?.invoke(null, sdkError)
            } else {
                // upgrade receives the caller's callback directly, so the customer the caller gets
                // comes from upgrade; the one create returned is dropped.
                customersRepository.upgrade(loginInfo, callback)
            }
        }
    }

    fun upgrade(loginInfo: LoginInfo, callback: ((Customer?, SdkError?) -> Unit)?) {
        customersRepository.upgrade(loginInfo, callback)
    }

    fun login(loginInfo: LoginInfo, callback: ((Customer?, SdkError?) -> Unit)?) {
        customersRepository.login(loginInfo, callback)
    }

    fun loginWithToken(token: String, callback: ((Customer?, SdkError?) -> Unit)?) {
        customersRepository.loginWithToken(token, callback)
    }

    fun logout(callback: ((SdkError?) -> Unit)?) {
        customersRepository.logout(callback)
    }

    fun requestNewPassword(email: String, callback: ((Unit?, SdkError?) -> Unit)?) {
        customersRepository.requestNewPassword(email, callback)
    }

    fun setNewPassword(newPasswordInfo: NewPasswordInfo, callback: ((Customer?, SdkError?) -> Unit)?) {
        customersRepository.setNewPassword(newPasswordInfo, callback)
    }

    fun update(customerInfo: CustomerInfo, callback: ((Customer?, SdkError?) -> Unit)?) {
        customersRepository.update(customerInfo, callback)
    }
}
