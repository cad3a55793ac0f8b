package com.radiusnetworks.flybuy.api

import com.radiusnetworks.flybuy.api.model.GetSitesResponse
import com.radiusnetworks.flybuy.api.service.FlybuyApi
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The SDK's API client: Retrofit over [FlybuyApi]. Every request carries the app token given to
 * FlyBuy.configure and, once a customer is signed in, that customer's token.
 */
object FlyBuyApi {
    const val APP_TOKEN_HEADER = "Authorization"
    const val CUSTOMER_TOKEN_HEADER = "X-Customer-Token"

    /**
     * The API's base URL (a setting; tests and the start point it at the local server).
     */
    @Volatile
    @JvmStatic
    var baseUrl: String = "https://api.pickup.invalid/"

    @Volatile
    internal var appToken: String? = null

    /**
     * Reads the signed-in customer's token; runs on the network thread.
     */
    @Volatile
    internal var customerToken: () -> String? = { null }

    private var builtFor: String? = null
    private var built: FlybuyApi? = null

    val service: FlybuyApi
        @Synchronized get() {
            val url = baseUrl
            built?.takeIf { builtFor == url }?.let { return it }
            return build(url) { customerToken() }.also {
                built = it
                builtFor = url
            }
        }

    /**
     * A service that sends [token] as the customer's token, for signing in with a token.
     */
    internal fun serviceWithCustomerToken(token: String): FlybuyApi = build(baseUrl) { token }

    private fun build(url: String, customerToken: () -> String?): FlybuyApi {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                appToken?.let { request.header(APP_TOKEN_HEADER, "Token $it") }
                customerToken()?.let { request.header(CUSTOMER_TOKEN_HEADER, it) }
                chain.proceed(request.build())
            }
            .build()
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            // On Android, Retrofit would hand callbacks to the main thread; executeApi expects
            // them on the network thread (where the local store is written) and posts to main.
            .callbackExecutor { it.run() }
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(FlybuyApi::class.java)
    }

    internal fun getSites(
        latitude: Double,
        longitude: Double,
        radius: Float,
        page: Int?,
        per: Int?,
    ): Call<GetSitesResponse> =
        service.getNearbySites(latitude.toString(), longitude.toString(), radius, page, per)

    internal fun getSites(query: String?, page: Int?): Call<GetSitesResponse> =
        service.getSites(query, page, null)
}
