/*
 * Builds SdkError values from an event type, code and messages, or from an exception; Java sees
 * both top-level wrappers as toSdkErrorOf.
 */
@file:JvmName("SdkErrorKt")

package com.radiusnetworks.flybuy.sdk.data.common

import com.radiusnetworks.flybuy.sdk.jobs.ResponseEventType

internal fun ResponseEventType.toSdkError(code: Int, messages: Map<String, List<String>>) : SdkError {
    return SdkError(this, code, messages)
}

@JvmName("toSdkErrorOf")
internal fun toSdkError(type: ResponseEventType, errorId: Int, metaData: Map<String, List<String>>) = type.toSdkError(errorId, metaData)

@JvmName("toSdkErrorOf")
internal fun toSdkError(exception: Exception) = exception.toSdkError()

/**
 * The error code is the exception's hashCode, with the message keyed by its simple class name;
 * without a localized message, the code is -1 with an unknown_error entry.
 */
internal fun Exception.toSdkError() : SdkError {
    return localizedMessage?.let {
        SdkError(
            ResponseEventType.FAILED,
            hashCode(),
            mapOf(this.javaClass.simpleName to listOf(it))
        )
    } ?: ResponseEventType.FAILED.toSdkError(
        -1, mapOf("unknown_error" to listOf("Unknown Error"))
    )
}
