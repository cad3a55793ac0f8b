package logging.core

import android.util.Log

/**
 * The SDK's log: plain lines and errors under one tag.
 */
object Logger {
    private const val TAG = "PickupSdk"

    @JvmStatic
    fun log(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun logError(throwable: Throwable) {
        Log.e(TAG, throwable.message ?: throwable.javaClass.simpleName, throwable)
    }
}
