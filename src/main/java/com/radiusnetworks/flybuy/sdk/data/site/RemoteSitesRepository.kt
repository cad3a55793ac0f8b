/*
 * Declares the two remote site searches, one by circular region and one by text query, with every
 * paging argument and the callback optional.
 */
package com.radiusnetworks.flybuy.sdk.data.site

import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion

internal interface RemoteSitesRepository {
    fun fetch(
        region: CircularRegion,
        page: Int? = null,
        per: Int? = null,
        callback: ((PaginatedSites, SdkError) -> Unit)? = null
    )

    fun fetch(
        query: String? = null,
        page: Int? = null,
        callback: ((PaginatedSites, SdkError) -> Unit)? = null
    )
}
