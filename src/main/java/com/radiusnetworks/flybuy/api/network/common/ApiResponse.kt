package com.radiusnetworks.flybuy.api.network.common

import com.google.gson.Gson
import com.radiusnetworks.flybuy.api.model.ErrorResponse
import retrofit2.Response

/**
 * The answer to one API request: its body, or the status and the messages of an error.
 */
sealed class ApiResponse<T> {
    companion object {
        internal fun <T> create(response: Response<T>): ApiResponse<T> {
            if (response.isSuccessful) {
                @Suppress("UNCHECKED_CAST")
                return ApiSuccessResponse(response.body() as T)
            }
            // The error body is {"errors": {"key": ["message", ...]}}; anything else keeps the
            // status line as its message.
            val text = response.errorBody()?.string()
            val errors = try {
                Gson().fromJson(text, ErrorResponse::class.java)?.errors
            } catch (e: RuntimeException) {
                null
            }
            return ApiErrorResponse(
                response.code(),
                errors ?: mapOf("http_error" to listOf("${response.code()} ${response.message()}".trim()))
            )
        }
    }
}

class ApiSuccessResponse<T>(val body: T) : ApiResponse<T>()

class ApiErrorResponse<T>(val code: Int, val errors: Map<String, List<String>>) : ApiResponse<T>()
