/*
 * Declares Room access to the customers table: an insert that replaces on conflict, a delete of
 * every row, and reads of all rows as a list or as LiveData.
 */
package com.radiusnetworks.flybuy.sdk.data.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.radiusnetworks.flybuy.sdk.data.room.domain.Customer

@Dao
interface CustomerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(customer: Customer)

    @Query("DELETE FROM customers")
    fun deleteAll()

    @Query("SELECT * FROM customers")
    fun getAll(): List<Customer>

    @Query("SELECT * FROM customers")
    fun getAllLiveData(): LiveData<List<Customer>>
}
