/*
 * Wraps SetNewPasswordRequestData in the API's data envelope.
 */
package com.radiusnetworks.flybuy.api.model

internal data class SetNewPasswordRequest(val data: SetNewPasswordRequestData)
