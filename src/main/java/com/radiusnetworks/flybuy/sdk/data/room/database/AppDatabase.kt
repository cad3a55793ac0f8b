/*
 * Declares the Room database for orders, sites, beacon regions and customers, applies
 * RoomConverters to all of them, and keeps one cached instance for each application context.
 */
package com.radiusnetworks.flybuy.sdk.data.room.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.radiusnetworks.flybuy.sdk.data.room.RoomConverters
import com.radiusnetworks.flybuy.sdk.data.room.dao.BeaconRegionDao
import com.radiusnetworks.flybuy.sdk.data.room.dao.CustomerDao
import com.radiusnetworks.flybuy.sdk.data.room.dao.OrderDao
import com.radiusnetworks.flybuy.sdk.data.room.dao.SiteDao
import com.radiusnetworks.flybuy.sdk.data.room.domain.BeaconRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.Customer
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site

/**
 * The SDK's local store. Room finds AppDatabase_Impl by name; queries may not run on the main
 * thread.
 */
@Database(
    entities = [Order::class, Site::class, BeaconRegion::class, Customer::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(RoomConverters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun customerDao(): CustomerDao
    abstract fun siteDao(): SiteDao
    abstract fun orderDao(): OrderDao
    abstract fun beaconRegionDao(): BeaconRegionDao

    companion object {
        /**
         * The file name the builder opens; every instance built here uses the same file.
         */
        private const val DATABASE_NAME = "pickup_sdk.db"

        @Volatile
        private var instance: AppDatabase? = null
        /**
         * The application context the cached instance was built for, compared by identity.
         */
        private var instanceContext: Context? = null

        /**
         * One database per application: a new application (as each Robolectric test starts)
         * gets its own.
         */
        fun getInstance(context: Context): AppDatabase {
            // Using the application context makes the identity check below give the same answer to
            // every caller within one application.
            val applicationContext = context.applicationContext
            synchronized(this) {
                val current = instance
                // Calls from two activities of the same app share one applicationContext and get
                // the same database. A new application object builds a new instance, which
                // replaces the cached pair.
                if (current != null && instanceContext === applicationContext) {
                    return current
                }
                // Building inside the synchronized block ensures that callers arriving at the same
                // time create only one instance.
                return Room.databaseBuilder(applicationContext, AppDatabase::class.java, DATABASE_NAME)
                    .build()
                    .also {
                        instance = it
                        instanceContext = applicationContext
                    }
            }
        }
    }
}
