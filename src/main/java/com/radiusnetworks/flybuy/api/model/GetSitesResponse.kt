/*
 * Pairs an optional list of sites under data with the required paging details in pages.
 */
package com.radiusnetworks.flybuy.api.model

import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal data class GetSitesResponse(val data: List<Site>? = null, val pages: Pages)
