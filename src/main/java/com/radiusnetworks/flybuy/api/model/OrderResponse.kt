package com.radiusnetworks.flybuy.api.model

import androidx.annotation.RestrictTo

/**
 * data defaults to null, so callers must handle a response carrying no order.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal data class OrderResponse(val data: Order? = null)
