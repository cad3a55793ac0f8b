/*
 * The order event kinds; @SerializedName makes Gson write each as its snake_case API value, such
 * as location_update.
 */
package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

enum class OrderEventType {
    @SerializedName("location_update") locationUpdate,
    @SerializedName("customer_state_updated") customerStateUpdated,
    @SerializedName("state_updated") stateUpdated,
    @SerializedName("permission_update") permissionUpdate
}
