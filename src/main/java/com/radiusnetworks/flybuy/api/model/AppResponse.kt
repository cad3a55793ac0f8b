/*
 * Wraps AppData in the API's top-level data envelope.
 */
package com.radiusnetworks.flybuy.api.model

internal data class AppResponse(val data: AppData)
