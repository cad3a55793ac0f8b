/*
 * Implements CustomerDao over a RoomDatabase. An insertion adapter binds a Customer to an INSERT
 * OR REPLACE statement, a shared statement deletes every row, and readCustomers turns a cursor
 * into a list for both the one-time read and the LiveData. Each write runs in a transaction ended
 * in finally, so a failure rolls it back. Binding and column lookup use static helpers on
 * OrderDao_Impl.
 */
package com.radiusnetworks.flybuy.sdk.data.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.data.room.domain.Customer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Access to the customers table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CustomerDao_Impl implements CustomerDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Customer> __insertionAdapterOfCustomer;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CustomerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomer = new EntityInsertionAdapter<Customer>(__db) {
      @Override
      public String createQuery() {
        // The column order here must match bind indices 1 to 8 below; REPLACE means a customer
        // whose id already exists overwrites the old row.
        return "INSERT OR REPLACE INTO `customers` (`id`,`token`,`email`,`name`,`phone`,`carType`,`carColor`,`licensePlate`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Customer value) {
        // Index 1 is id, bound as a number; indices 2 to 8 are text, in the same order as the
        // column list.
        stmt.bindLong(1, value.getId());
        OrderDao_Impl.bindText(stmt, 2, value.getToken());
        OrderDao_Impl.bindText(stmt, 3, value.getEmail());
        OrderDao_Impl.bindText(stmt, 4, value.getName());
        OrderDao_Impl.bindText(stmt, 5, value.getPhone());
        OrderDao_Impl.bindText(stmt, 6, value.getCarType());
        OrderDao_Impl.bindText(stmt, 7, value.getCarColor());
        OrderDao_Impl.bindText(stmt, 8, value.getLicensePlate());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM customers";
        return _query;
      }
    };
  }

  @Override
  public void insert(Customer customer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfCustomer.insert(customer);
      // Without this mark, endTransaction in finally rolls the insert back; an exception from
      // insert skips this line.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released after it ends, even on
    // failure, so the shared statement can be reused.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<Customer> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM customers", 0);
    __db.assertNotSuspendingTransaction();
    try {
      return readCustomers(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Customer>> getAllLiveData() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM customers", 0);
    // The LiveData reruns readCustomers whenever Room reports a change to the customers table;
    // false means the query is not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"customers"}, false, new Callable<List<Customer>>() {
      @Override
      public List<Customer> call() throws Exception {
        return readCustomers(_statement);
      }

      // The query is released only when this callable is garbage collected, because the LiveData
      // may run it any number of times.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private List<Customer> readCustomers(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<Customer> _result = new ArrayList<Customer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Columns are looked up by name, so their position in the table does not matter here.
        _result.add(new Customer(
            _cursor.getInt(OrderDao_Impl.column(_cursor, "id")),
            OrderDao_Impl.text(_cursor, "token"),
            OrderDao_Impl.text(_cursor, "email"),
            OrderDao_Impl.text(_cursor, "name"),
            OrderDao_Impl.text(_cursor, "phone"),
            OrderDao_Impl.text(_cursor, "carType"),
            OrderDao_Impl.text(_cursor, "carColor"),
            OrderDao_Impl.text(_cursor, "licensePlate")));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
