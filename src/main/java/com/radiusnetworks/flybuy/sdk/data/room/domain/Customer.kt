package com.radiusnetworks.flybuy.sdk.data.room.domain

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The signed-in customer as kept in the local store (table customers).
 */
@Entity(tableName = "customers")
data class Customer(
    @PrimaryKey val id: Int,
    val token: String?,
    val email: String?,
    val name: String,
    val phone: String?,
    val carType: String,
    val carColor: String,
    val licensePlate: String,
)
