/*
 * Exercises FlyBuy.customer against a fresh FlyBuyApiServer per test that knows the production app
 * token: creating customers with and without a login, login by password and by token, sign-up,
 * password reset, update, and failures from the server and from having no network. Each call goes
 * through call, which wraps the companion's await: it starts the call with a callback that records
 * the result, then pumps the main looper until that callback has run. Tests check
 * FlyBuy.customer.current after each step to see who is signed in. The companion's await and
 * idleUntil are also used by ConfigManagerTest and OrderRulesTest.
 */
package com.radiusnetworks.flybuy.sdk.manager

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import com.olo.newks.stubs.FlyBuyApiServer
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.sdk.FlyBuy
import com.radiusnetworks.flybuy.sdk.R
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo
import com.radiusnetworks.flybuy.sdk.data.customer.NewPasswordInfo
import com.radiusnetworks.flybuy.sdk.data.room.domain.Customer
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CustomerManagerTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * Every customer created here uses these five details, and they come back in the created
     * customer.
     */
    private val info = CustomerInfo("Ann Lee", "555-0100", "Sedan", "Blue", "ABC123")
    private lateinit var server: FlyBuyApiServer

    @Before
    fun setUp() {
        server = FlyBuyApiServer.start()
        // Registering the token in setUp lets each request pass the app check; ConfigManagerTest
        // shows an unregistered token gets 401.
        server.addApp(context.getString(R.string.FLYBUY_TOKEN_PRODUCTION))
        FlyBuyApi.baseUrl = server.url()
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun createWithoutLoginSignsInNewCustomer() {
        // With no email or password the customer has a token but no email, and becomes current.
        val (customer, error) = call<Customer> { FlyBuy.customer.create(info, true, true, callback = it) }
        assertNull(error)
        assertEquals(listOf("Ann Lee", "555-0100", "Sedan", "Blue", "ABC123"), customer!!.let {
            listOf(it.name, it.phone, it.carType, it.carColor, it.licensePlate)
        })
        assertNotNull(customer.token)
        assertNull(customer.email)
        assertEquals(customer, FlyBuy.customer.current)
        val seen = Collections.synchronizedList(mutableListOf<List<Customer>>())
        FlyBuy.customer.customers.observeForever { seen.add(it) }
        // customers is LiveData, so the looper is pumped until the first list arrives; the last
        // list seen must contain just the new customer.
        idleUntil { seen.isNotEmpty() }
        assertEquals(listOf(customer), seen.last())
    }

    @Test
    fun createWithLoginThenLogoutAndLogin() {
        // Only one of email and password: an error, and no customer.
        for ((email, password) in listOf("ann@example.com" to null, null to "pw1")) {
            val (none, error) = call<Customer> { FlyBuy.customer.create(info, true, false, email, password, it) }
            assertNull(none)
            // -1 is the code for errors with no HTTP status, as in the offline case below.
            assertEquals(-1, error!!.code)
        }
        assertNull(FlyBuy.customer.current)
        val (created, _) = call<Customer> { FlyBuy.customer.create(info, true, false, "ann@example.com", "pw1", it) }
        assertEquals("ann@example.com", created!!.email)
        // logout reports only an error, so null means it succeeded, after which no customer is
        // current.
        assertNull(logout())
        assertNull(FlyBuy.customer.current)

        val (wrong, error) = call<Customer> { FlyBuy.customer.login("ann@example.com", "nope", it) }
        assertNull(wrong)
        assertEquals(401, error!!.code)
        // userError gives the message meant for the user of a failed login.
        assertEquals("Invalid email or password.", error.userError())
        assertNull(FlyBuy.customer.current)

        val (again, noError) = call<Customer> { FlyBuy.customer.login("ann@example.com", "pw1", it) }
        assertNull(noError)
        // The right password signs back in as the customer created above, equal in every field.
        assertEquals(created, again)
        assertEquals(created, FlyBuy.customer.current)
    }

    @Test
    fun signUpGivesAnonymousCustomerALogin() {
        val (anonymous, _) = call<Customer> { FlyBuy.customer.create(info, true, true, callback = it) }
        val (upgraded, error) = call<Customer> { FlyBuy.customer.signUp("ann@example.com", "pw1", it) }
        assertNull(error)
        // signUp keeps the anonymous customer's id and adds the email instead of making a second
        // customer.
        assertEquals(anonymous!!.id, upgraded!!.id)
        assertEquals("ann@example.com", FlyBuy.customer.current!!.email)
    }

    @Test
    fun loginWithTokenAcceptsOnlyKnownToken() {
        val (created, _) = call<Customer> { FlyBuy.customer.create(info, true, true, callback = it) }
        logout()
        // An unknown token fails with 401 and leaves nobody signed in; the real token from create
        // then restores the same customer.
        val (unknown, error) = call<Customer> { FlyBuy.customer.loginWithToken("not-a-token", it) }
        assertNull(unknown)
        assertEquals(401, error!!.code)
        assertNull(FlyBuy.customer.current)

        val (customer, _) = call<Customer> { FlyBuy.customer.loginWithToken(created!!.token!!, it) }
        assertEquals(created, customer)
        assertEquals(created, FlyBuy.customer.current)
    }

    @Test
    fun resetPasswordWithMailedToken() {
        call<Customer> { FlyBuy.customer.create(info, true, true, "ann@example.com", "old", it) }
        logout()
        // An address with no customer gives 404.
        val (_, unknownMail) = call<Unit> { FlyBuy.customer.requestNewPassword("bob@example.com", it) }
        assertEquals(404, unknownMail!!.code)

        val (done, error) = call<Unit> { FlyBuy.customer.requestNewPassword("ann@example.com", it) }
        assertNull(error)
        assertEquals(Unit, done)
        // passwordResetToken reads back the token the server issued for this address in
        // requestNewPassword.
        val token = server.passwordResetToken("ann@example.com")
        // The password and its confirmation differ, so the server rejects the reset with 422 and
        // no customer is returned.
        val (mismatch, mismatchError) = call<Customer> { FlyBuy.customer.setNewPassword(NewPasswordInfo(token, "new", "other"), it) }
        assertNull(mismatch)
        assertEquals(422, mismatchError!!.code)

        val (customer, _) = call<Customer> { FlyBuy.customer.setNewPassword(NewPasswordInfo(token, "new", "new"), it) }
        assertEquals(customer, FlyBuy.customer.current)
        logout()
        // After the reset the old password fails and the new one works; second is the error half
        // of the pair.
        assertNotNull(call<Customer> { FlyBuy.customer.login("ann@example.com", "old", it) }.second)
        assertNull(call<Customer> { FlyBuy.customer.login("ann@example.com", "new", it) }.second)
    }

    @Test
    fun updateChangesSignedInCustomerOnly() {
        // Nobody is signed in yet, so update fails with 401.
        val (_, signedOut) = call<Customer> { FlyBuy.customer.update(info, it) }
        assertEquals(401, signedOut!!.code)

        val (created, _) = call<Customer> { FlyBuy.customer.create(info, true, true, callback = it) }
        val (updated, error) = call<Customer> { FlyBuy.customer.update(info.copy(carColor = "Red"), it) }
        assertNull(error)
        // Only the car colour changes; every other field, id and token included, matches the
        // created customer.
        assertEquals(created!!.copy(carColor = "Red"), updated)
        assertEquals(updated, FlyBuy.customer.current)
    }

    @Test
    fun serverErrorAndNoNetworkGiveErrorAndNoCustomer() {
        // The 500 is used up only by the first request that reaches the server.
        server.failNextRequest(500)
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network is saved so it can be restored after the offline call.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val (offline, offlineError) = call<Customer> { FlyBuy.customer.create(info, true, true, callback = it) }
        assertNull(offline)
        // With no active network the SDK fails with -1 without a server response.
        assertEquals(-1, offlineError!!.code)

        shadowOf(connectivity).setActiveNetworkInfo(network)
        // The failure set above is still pending: the offline call sent no request.
        val (customer, error) = call<Customer> { FlyBuy.customer.create(info, true, true, callback = it) }
        assertNull(customer)
        assertEquals(500, error!!.code)
        // A failed create leaves no customer signed in.
        assertNull(FlyBuy.customer.current)
    }

    /**
     * logout's callback carries only an error, which is what SitesManagerTest.await returns here.
     */
    private fun logout(): SdkError? = SitesManagerTest.await { FlyBuy.customer.logout(it) }

    /**
     * Delegates to the companion's await, with T given at each call site.
     */
    private fun <T> call(start: ((T?, SdkError?) -> Unit) -> Unit): Pair<T?, SdkError?> = await(start)

    companion object {
        /** Starts a call and runs the main looper until its callback has run, once. */
        fun <T> await(start: ((T?, SdkError?) -> Unit) -> Unit): Pair<T?, SdkError?> {
            // Synchronized so the callback can add from another thread while idleUntil reads the
            // list on this one.
            val got = Collections.synchronizedList(mutableListOf<Pair<T?, SdkError?>>())
            start { value, error -> got.add(value to error) }
            idleUntil { got.isNotEmpty() }
            // single() throws if the callback never ran before idleUntil's ten-second limit or ran
            // more than once, so a hung or repeated callback fails the test here.
            return got.single()
        }

        fun idleUntil(done: () -> Boolean) {
            // Polls for up to ten seconds: each pass runs pending main-looper tasks, then sleeps
            // 10 ms so background work can post its result.
            val deadline = System.currentTimeMillis() + 10_000
            while (!done() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            // A final idle runs anything posted after the condition held or the deadline passed;
            // idleUntil itself never fails on timeout, so the caller's assertions must catch it.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
