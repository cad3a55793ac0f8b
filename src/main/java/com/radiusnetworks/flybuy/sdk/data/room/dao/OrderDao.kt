/*
 * Declares the Room queries on the orders table: reading every row as a list or as LiveData,
 * looking one up by primary key, inserting orders so that a row with the same id is replaced, and
 * clearing the table.
 */
package com.radiusnetworks.flybuy.sdk.data.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order

@Dao
interface OrderDao {
    @Query("SELECT * FROM orders")
    fun all(): List<Order>

    @Query("SELECT * FROM orders")
    fun allLiveData(): LiveData<List<Order>>

    @Query("SELECT * FROM orders WHERE id = :id")
    fun findById(id: Int): Order?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg orders: Order)

    @Query("DELETE FROM orders")
    fun deleteAll()
}
