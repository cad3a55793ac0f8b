/*
 * Declares the Room queries on the sites table: reading all rows as a list or as LiveData,
 * deleting every row, and inserting sites so that a row with the same id is replaced.
 */
package com.radiusnetworks.flybuy.sdk.data.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site

@Dao
interface SiteDao {
    @Query("SELECT * FROM sites")
    fun all(): List<Site>

    @Query("SELECT * FROM sites")
    fun allLiveData(): LiveData<List<Site>>

    @Query("DELETE FROM sites")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg sites: Site)
}
