/*
 * Wraps a list of orders under data, which defaults to null when none is given.
 */
package com.radiusnetworks.flybuy.api.model

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal data class GetOrdersResponse(val data: List<Order>? = null)
