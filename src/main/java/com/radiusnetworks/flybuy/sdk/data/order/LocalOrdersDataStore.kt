package com.radiusnetworks.flybuy.sdk.data.order

import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Orders in the local Room store. Each call blocks until its work on the IO dispatcher is done, so
 * it may be made from any thread, the main one included.
 */
internal class LocalOrdersDataStore(val db: AppDatabase) : LocalOrdersRepository {
    override fun getAll(): List<Order> = runBlocking(Dispatchers.IO) { db.orderDao().all() }

    override fun get(id: Int): Order? = runBlocking(Dispatchers.IO) { db.orderDao().findById(id) }

    override fun insert(vararg orders: Order) {
        runBlocking(Dispatchers.IO) { db.orderDao().insertAll(*orders) }
    }

    override fun replaceAll(orders: List<Order>) {
        runBlocking(Dispatchers.IO) {
            db.runInTransaction {
                db.orderDao().deleteAll()
                db.orderDao().insertAll(*orders.toTypedArray())
            }
        }
    }
}
