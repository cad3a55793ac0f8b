package com.radiusnetworks.flybuy.sdk.data.common

import com.radiusnetworks.flybuy.sdk.jobs.ResponseEventType

/**
 * An error of an SDK call: the HTTP status (or -1 for an error found before any answer) and the
 * messages by key, as the API's {"errors": {...}} body carries them.
 */
data class SdkError(
    val type: ResponseEventType,
    val code: Int,
    val messages: Map<String, List<String>>,
) {
    /**
     * The messages in a form to show the user, one per line.
     */
    fun userError(): String = messages.values.flatten().joinToString("\n")
}
