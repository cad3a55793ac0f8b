/*
 * Implements CustomersRepository over the API and a local DAO. Customer-returning calls share
 * customerCall, which hands the request to executeApi and writes the table from the pre-callback
 * hook on the network thread. As a result, currentUser() and the customers LiveData already show
 * the new customer by the time the main-thread callback runs. Logout touches only the table, and a
 * password-reset request stores nothing.
 */
package com.radiusnetworks.flybuy.sdk.data.customer

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.api.model.CreateCustomerRequest
import com.radiusnetworks.flybuy.api.model.CustomerData
import com.radiusnetworks.flybuy.api.model.CustomerResponse
import com.radiusnetworks.flybuy.api.model.LoginRequest
import com.radiusnetworks.flybuy.api.model.RequestNewPasswordRequest
import com.radiusnetworks.flybuy.api.model.RequestNewPasswordRequestData
import com.radiusnetworks.flybuy.api.model.SetNewPasswordRequest
import com.radiusnetworks.flybuy.api.model.SignUpCustomerRequest
import com.radiusnetworks.flybuy.api.model.UpdateCustomerRequest
import com.radiusnetworks.flybuy.api.model.UpdateCustomerRequestData
import com.radiusnetworks.flybuy.api.network.common.ApiResponse
import com.radiusnetworks.flybuy.api.network.common.ApiSuccessResponse
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.executeApi
import com.radiusnetworks.flybuy.sdk.data.room.dao.CustomerDao
import com.radiusnetworks.flybuy.sdk.data.room.domain.Customer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import retrofit2.Call
import com.radiusnetworks.flybuy.api.model.Customer as ApiCustomer

/**
 * Customer calls against the API. Every answer that carries a customer makes it the signed-in one:
 * it replaces the row of the customers table before the callback runs.
 */
internal class CustomersDataStore(
    private val customerDao: CustomerDao,
    private val applicationContext: Context,
) : CustomersRepository {

    /**
     * Each read asks the DAO again; observers follow the table as calls replace or clear its row.
     */
    override val customers: LiveData<List<Customer>>
        get() = customerDao.getAllLiveData()

    /**
     * Blocks the calling thread until the IO query ends. Because customerCall leaves one row, the
     * first row is the signed-in customer, or null when the table is empty.
     */
    override fun currentUser(): Customer? = runBlocking(Dispatchers.IO) { customerDao.getAll().firstOrNull() }

    override fun create(customerInfo: CustomerInfo, customerConsent: CustomerConsent, callback: ((Customer?, SdkError?) -> Unit)?) {
        val data = CustomerData(
            customerInfo.name, customerInfo.phone, customerInfo.carType, customerInfo.carColor,
            customerInfo.licensePlate, customerConsent.termsOfService, customerConsent.ageVerification,
        )
        // Only create sends consent; update's request has no consent fields.
        customerCall({ FlyBuyApi.service.createCustomer(CreateCustomerRequest(data)) }, callback)
    }

    override fun upgrade(loginInfo: LoginInfo, callback: ((Customer?, SdkError?) -> Unit)?) {
        customerCall({ FlyBuyApi.service.signUpCustomer(SignUpCustomerRequest(loginInfo.toApiSignUp())) }, callback)
    }

    override fun login(loginInfo: LoginInfo, callback: ((Customer?, SdkError?) -> Unit)?) {
        customerCall({ FlyBuyApi.service.signIn(LoginRequest(loginInfo.toApiLogin())) }, callback)
    }

    override fun loginWithToken(token: String, callback: ((Customer?, SdkError?) -> Unit)?) {
        // Uses a one-off service whose customer-token header is the given token, not the stored
        // customer's token.
        customerCall({ FlyBuyApi.serviceWithCustomerToken(token).getCustomer() }, callback)
    }

    override fun logout(callback: ((SdkError?) -> Unit)?) {
        // No API request is sent. The table is cleared on an IO coroutine, then the callback gets
        // a null error on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            customerDao.deleteAll()
            Handler(Looper.getMainLooper()).post { callback?.invoke(null) }
        }
    }

    override fun requestNewPassword(email: String, callback: ((Unit?, SdkError?) -> Unit)?) {
        // The answer carries no customer, so sdkResponse maps any body to Unit and the table is
        // left as it was.
        executeApi(
            context = applicationContext,
            request = { FlyBuyApi.service.requestNewPassword(RequestNewPasswordRequest(RequestNewPasswordRequestData(email))) },
            sdkResponse = { },
            callback = callback,
        )
    }

    override fun setNewPassword(newPasswordInfo: NewPasswordInfo, callback: ((Customer?, SdkError?) -> Unit)?) {
        customerCall({ FlyBuyApi.service.setNewPassword(SetNewPasswordRequest(newPasswordInfo.toApiNewPassword())) }, callback)
    }

    override fun update(customerInfo: CustomerInfo, callback: ((Customer?, SdkError?) -> Unit)?) {
        val data = UpdateCustomerRequestData(
            customerInfo.name, customerInfo.phone, customerInfo.carType, customerInfo.carColor, customerInfo.licensePlate,
        )
        customerCall({ FlyBuyApi.service.updateCustomer(UpdateCustomerRequest(data)) }, callback)
    }

    private fun customerCall(request: () -> Call<CustomerResponse>, callback: ((Customer?, SdkError?) -> Unit)?) {
        executeApi(
            context = applicationContext,
            request = request,
            sdkResponse = { it.data?.toRoomCustomer() },
            preCallbackResponse = { response: ApiResponse<CustomerResponse> ->
                if (response is ApiSuccessResponse) {
                    // An answer with no data leaves the table unchanged, while the callback still
                    // gets a null customer and no error.
                    response.body.data?.let {
                        // Clearing first leaves exactly one row for currentUser() to pick, even
                        // when a different account signs in.
                        customerDao.deleteAll()
                        customerDao.insert(it.toRoomCustomer())
                    }
                }
            },
            callback = callback,
        )
    }

    /**
     * Maps the API customer to the stored row, turning a missing name or car field into an empty
     * string; for example, a null name becomes "". Phone stays nullable.
     */
    private fun ApiCustomer.toRoomCustomer() = Customer(
        id, token, email, name ?: "", phone, carType ?: "", carColor ?: "", licensePlate ?: "",
    )
}
