/*
 * Declares Room access to the beacon_regions table, whose rows carry an order_id. One order's
 * regions can be read as a one-time list or as LiveData, and a joined read pairs each order with
 * its regions.
 */
package com.radiusnetworks.flybuy.sdk.data.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.radiusnetworks.flybuy.sdk.data.room.domain.BeaconRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.OrderAndBeaconRegions

@Dao
interface BeaconRegionDao {
    /**
     * A row whose key already exists is replaced, not rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg regions: BeaconRegion)

    @Delete
    fun delete(beaconRegion: BeaconRegion)

    @Query("DELETE FROM beacon_regions")
    fun deleteAll()

    @Query("SELECT * FROM beacon_regions")
    fun getAll(): LiveData<List<BeaconRegion>>

    @Query("SELECT * FROM beacon_regions WHERE order_id = :orderId")
    fun findBeaconRegionsForOrder(orderId: Int): List<BeaconRegion>

    @Query("SELECT * FROM beacon_regions WHERE order_id = :orderId")
    fun getBeaconRegionsForOrder(orderId: Int): LiveData<List<BeaconRegion>>

    @Transaction
    @Query("SELECT * FROM orders")
    fun getOrderAndBeaconRegions(): LiveData<List<OrderAndBeaconRegions>>
}
