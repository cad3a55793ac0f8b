/*
 * Fetches the app's SdkConfig by handing the caller's callback, which may be null, straight to a
 * ConfigOperation from SdkModule.
 */
package com.radiusnetworks.flybuy.sdk.manager

import android.content.Context
import com.radiusnetworks.flybuy.sdk.data.app.SdkConfig
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.operations.ConfigOperation
import com.radiusnetworks.flybuy.sdk.di.SdkModule

class ConfigManager(context: Context) {
    private val applicationContext = context.applicationContext

    /**
     * A getter rather than a stored value, so SdkModule is asked for the operation on every fetch.
     */
    private val configOperation: ConfigOperation
        get() = SdkModule.provideConfigOperation(applicationContext)

    /**
     * Fetches the current application configuration data.
     */
    fun fetch(callback: ((SdkConfig?, SdkError?) -> Unit)?) {
        configOperation.getAppData(callback)
    }
}
