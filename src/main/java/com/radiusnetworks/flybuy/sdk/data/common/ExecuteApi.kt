package com.radiusnetworks.flybuy.sdk.data.common

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.radiusnetworks.flybuy.api.network.common.ApiErrorResponse
import com.radiusnetworks.flybuy.api.network.common.ApiResponse
import com.radiusnetworks.flybuy.api.network.common.ApiSuccessResponse
import com.radiusnetworks.flybuy.sdk.jobs.ResponseEventType
import com.radiusnetworks.flybuy.sdk.util.isNetworkConnected
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Sends [request] and hands the result to [callback] once, on the main thread: the body turned by
 * [sdkResponse] with a null error, or a null result with an [SdkError]. [preCallbackResponse] sees
 * every answer first, on the network thread (the place to write the local store). With no network
 * no request goes out.
 *
 * The callback's parameter types may be non-null; the missing one is passed as null all the same.
 */
internal fun <T, R> executeApi(
    context: Context,
    request: () -> Call<T>,
    sdkResponse: (T) -> R,
    preCallbackResponse: (ApiResponse<T>) -> Unit = { },
    callback: ((R, SdkError) -> Unit)?,
) {
    @Suppress("UNCHECKED_CAST")
    val deliver = callback as ((Any?, Any?) -> Unit)?
    val main = Handler(Looper.getMainLooper())
    if (!context.isNetworkConnected()) {
        val error = ResponseEventType.FAILED.toSdkError(
            -1, mapOf("network_error" to listOf("No network connection."))
        )
        main.post { deliver?.invoke(null, error) }
        return
    }
    val call = try {
        request()
    } catch (e: Exception) {
        val error = e.toSdkError()
        main.post { deliver?.invoke(null, error) }
        return
    }
    call.enqueue(object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            var result: Any? = null
            var error: SdkError? = null
            try {
                val apiResponse = ApiResponse.create(response)
                preCallbackResponse(apiResponse)
                when (apiResponse) {
                    is ApiSuccessResponse -> result = sdkResponse(apiResponse.body)
                    is ApiErrorResponse -> error =
                        ResponseEventType.FAILED.toSdkError(apiResponse.code, apiResponse.errors)
                }
            } catch (e: Exception) {
                error = e.toSdkError()
            }
            main.post { deliver?.invoke(result, error) }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            val error = (t as? Exception ?: RuntimeException(t)).toSdkError()
            main.post { deliver?.invoke(null, error) }
        }
    })
}
