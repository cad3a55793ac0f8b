/*
 * Handles customer account actions by forwarding each call and its optional callback to a
 * CustomerOperation built over the repository from SdkModule. The manager holds no state beyond
 * the application context, because every access to customerOperation constructs a new operation.
 * The current customer and the LiveData customer list are read through the same path. Deprecated
 * overloads keep older signatures working by calling the same operation methods as their
 * replacements.
 */
package com.radiusnetworks.flybuy.sdk.manager

import android.content.Context
import androidx.lifecycle.LiveData
import com.radiusnetworks.flybuy.sdk.di.SdkModule
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.toSdkError
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerConsent
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo
import com.radiusnetworks.flybuy.sdk.data.customer.LoginInfo
import com.radiusnetworks.flybuy.sdk.data.customer.NewPasswordInfo
import com.radiusnetworks.flybuy.sdk.data.operations.CustomerOperation
import com.radiusnetworks.flybuy.sdk.data.room.domain.Customer
import com.radiusnetworks.flybuy.sdk.jobs.ResponseEventType

class CustomerManager(context: Context) {

    /**
     * Keeping the application context rather than the given one stops a short-lived context, such
     * as an Activity, from being held by the manager.
     */
    private val applicationContext = context.applicationContext

    /**
     * Builds a new CustomerOperation on each access, so every call below works with its own
     * operation object.
     */
    internal val customerOperation: CustomerOperation
        get() {
            val customersRepository = SdkModule.provideCustomersRepository(applicationContext)
            return CustomerOperation(customersRepository)
        }

    /**
     * The current customer, or null if there is none.
     */
    val current: Customer?
        get() = customerOperation.currentUser()

    /**
     * Read through a freshly built operation on each access, like every other member here.
     */
    val customers: LiveData<List<Customer>>
        get() = customerOperation.customers

    fun create(
        customerInfo: CustomerInfo,
        termsOfService: Boolean,
        ageVerification: Boolean,
        email: String? = null,
        password: String? = null,
        callback: ((Customer?, SdkError?) -> Unit)? = null
    ) {
        // When both email and password are blank, the customer is created without login
        // credentials. Otherwise it is created with them through signUp, and a caller that passes
        // one of them must pass the other.
        if (email.isNullOrBlank() && password.isNullOrBlank()) {
            customerOperation.create(
                customerInfo,
                CustomerConsent(termsOfService, ageVerification),
                callback
            )
        } else if (email == null || password == null) {
            // Reached only when one argument is null and the other is not blank. The error goes
            // out only through the callback, so with a null callback the call does nothing at all.
            val messages = mapOf("exception" to listOf("Email and password must be given together."))
            callback?.invoke(null, toSdkError(ResponseEventType.FAILED, -1, messages))
        } else {
            // Both values are non-null here, but one of them may still be blank if the other is
            // not.
            customerOperation.signUp(
                customerInfo,
                LoginInfo(email, password),
                CustomerConsent(termsOfService, ageVerification),
                callback
            )
        }
    }

    /**
     * Forwards to the operation's upgrade, not its signUp. Only create with both credentials
     * reaches signUp.
     */
    fun signUp(
        email: String,
        password: String,
        callback: ((Customer?, SdkError?) -> Unit)? = null
    ) {
        customerOperation.upgrade(LoginInfo(email, password), callback)
    }

    fun login(email: String, password: String, callback: ((Customer?, SdkError?) -> Unit)? = null) {
        customerOperation.login(LoginInfo(email, password), callback)
    }

    /**
     * Attempts to log in to the customer's account with a token
     */
    fun loginWithToken(token: String, callback: ((Customer?, SdkError?) -> Unit)? = null) {
        customerOperation.loginWithToken(token, callback)
    }

    fun logout(callback: ((SdkError?) -> Unit)? = null) {
        customerOperation.logout(callback)
    }

    /**
     * The success value is Unit, so a non-null first argument only signals success and carries no
     * data.
     */
    fun requestNewPassword(email: String, callback: ((Unit?, SdkError?) -> Unit)? = null) {
        customerOperation.requestNewPassword(email, callback)
    }

    fun setNewPassword(
        newPasswordInfo: NewPasswordInfo,
        callback: ((Customer?, SdkError?) -> Unit)? = null
    ) {
        customerOperation.setNewPassword(newPasswordInfo, callback)
    }

    /**
     * The customer attempts to modify their account info with a updated CustomerInfo data object.
     */
    fun update(customerInfo: CustomerInfo, callback: ((Customer?, SdkError?) -> Unit)? = null) {
        customerOperation.update(customerInfo, callback)
    }

    @Deprecated(
        "Use create(customerInfo: CustomerInfo, termsOfService: Boolean, ageVerification: Boolean,\n" +
                "               email: String, password: String,\n" +
                "               callback: ((Customer?, SdkError?) -> Unit)?)",
        ReplaceWith("create(customerInfo, customerConsent.termsOfService, customerConsent.ageVerification, loginInfo.email, loginInfo.password, callback)")
    )
    /**
     * Makes the same signUp call as create with both credentials, but skips the check that they
     * come together.
     */
    fun createWithLogin(customerInfo: CustomerInfo, loginInfo: LoginInfo, customerConsent: CustomerConsent, callback: ((Customer?, SdkError?) -> Unit)? = null) {
        customerOperation.signUp(customerInfo, loginInfo, customerConsent, callback)
    }

    @Deprecated(
        "Use create(customerInfo: CustomerInfo, termsOfService: Boolean, ageVerification: Boolean,\n" +
                "               callback: ((Customer?, SdkError?) -> Unit)?)",
        ReplaceWith("create(customerInfo, customerConsent.termsOfService, customerConsent.ageVerification, null, null, callback)")
    )
    /**
     * Takes the same path as the newer create with email and password left null.
     */
    fun create(
        customerInfo: CustomerInfo,
        customerConsent: CustomerConsent,
        callback: ((Customer?, SdkError?) -> Unit)? = null
    ) {
        customerOperation.create(customerInfo, customerConsent, callback)
    }

    @Deprecated("Use logout(callback: ((SdkError?) -> Unit)?)",
        ReplaceWith("logout(callback)")
    )
    /**
     * Identical to logout.
     */
    fun signOut(callback: ((SdkError?) -> Unit)? = null) {
        customerOperation.logout(callback)
    }

    @Deprecated("Use login(email: String, password: String,\n" +
            "               callback: ((Customer?, SdkError?) -> Unit)?)",
        ReplaceWith("login(loginInfo.email, loginInfo.password, callback)")
    )
    /**
     * Unlike the newer login, the caller builds the LoginInfo.
     */
    fun login(loginInfo: LoginInfo, callback: ((Customer?, SdkError?) -> Unit)? = null) {
        customerOperation.login(loginInfo, callback)
    }

    @Deprecated("Use signUp(email: String, password: String,\n" +
            "               callback: ((Customer?, SdkError?) -> Unit)?)",
        ReplaceWith("signUp(loginInfo.email, loginInfo.password, callback)")
    )
    /**
     * Reaches upgrade, as signUp with separate strings does.
     */
    fun signUp(loginInfo: LoginInfo, callback: ((Customer?, SdkError?) -> Unit)? = null) {
        customerOperation.upgrade(loginInfo, callback)
    }
}
