/*
 * Reads the app's configuration through the shared executeApi helper: the request asks the API
 * service for the app, and the response's data is converted to an SdkConfig before it reaches the
 * callback.
 */
package com.radiusnetworks.flybuy.sdk.data.operations

import android.content.Context
import com.radiusnetworks.flybuy.api.FlyBuyApi
import com.radiusnetworks.flybuy.sdk.data.app.SdkConfig
import com.radiusnetworks.flybuy.sdk.data.app.toSdkConfig
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.executeApi

/**
 * Reads the app's configuration from the API.
 */
internal class ConfigOperation(private val applicationContext: Context) {
    fun getAppData(callback: ((SdkConfig?, SdkError?) -> Unit)?) {
        // The callback may be null; it is passed on unchanged.
        executeApi(
            context = applicationContext,
            request = { FlyBuyApi.service.getApp() },
            sdkResponse = { it.data.toSdkConfig() },
            callback = callback,
        )
    }
}
