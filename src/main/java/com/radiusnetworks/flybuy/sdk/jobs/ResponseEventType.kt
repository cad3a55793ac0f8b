package com.radiusnetworks.flybuy.sdk.jobs

/**
 * Outcome of an SDK job, carried by every SdkError.
 */
enum class ResponseEventType {
    SUCCESS,
    FAILED,
}
