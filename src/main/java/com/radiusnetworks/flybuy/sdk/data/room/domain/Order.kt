package com.radiusnetworks.flybuy.sdk.data.room.domain

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerState
import com.radiusnetworks.flybuy.sdk.data.customer.toApiCustomerState
import com.radiusnetworks.flybuy.sdk.data.order.OrderState
import org.threeten.bp.Instant

/**
 * An order as kept in the local store (table orders). Instants are stored as ISO-8601 text and
 * the two states as ordinals (RoomConverters); the pickup window, site and customer info are
 * embedded with the prefixes pickup_window_, site_ and customer_.
 */
@Entity(tableName = "orders")
data class Order(
    @PrimaryKey val id: Int,
    val type: String?,
    val createdAt: Instant?,
    val arrivedAt: Instant?,
    val updatedAt: Instant?,
    val redeemedAt: Instant?,
    val customerState: CustomerState?,
    val orderState: OrderState?,
    val etaAt: Instant?,
    val displayName: String?,
    val displayDetail: String?,
    val partnerIdentifier: String,
    val redemptionCode: String?,
    val customerId: String?,
    @Embedded(prefix = "pickup_window_") val pickupWindow: PickupWindow?,
    val pickupType: String?,
    @Embedded(prefix = "site_") val site: Site?,
    @Embedded(prefix = "customer_") val customer: CustomerInfo?,
    val customerRatingValue: Int? = null,
    val customerRatingComments: String? = null,
    val pushToken: String? = null,
    val alwaysShowVehicleInfoFields: Boolean = false,
    val customerNameEditingEnabled: Boolean = false,
    val pickupTypeSelectionEnabled: Boolean = false,
    val requireVehicleInfoIfVisible: Boolean = false,
    val curbsideLocalizedString: String? = null,
    val pickupLocalizedString: String? = null,
) {
    /** The customer state in its API form ("en_route" ...), or "" when there is none. */
    fun getCustomerStateString(): String = customerState?.toApiCustomerState() ?: ""
}
