/*
 * Implements OrderDao on the orders table by flattening each Order into 50 bound columns on insert
 * and rebuilding it from a cursor on read. Writes run either through an EntityInsertionAdapter or
 * through a shared DELETE statement, and each runs inside its own transaction. All three read
 * paths pass through readOrders, which maps each row with __entityCursorConverter_Order. Instants
 * and state enums are converted by the single RoomConverters instance this DAO holds. The static
 * helpers bindText, bindInteger, column, text and integer are also called from SiteDao_Impl, which
 * in turn supplies bindSite and readSite for the site_ columns.
 */
package com.radiusnetworks.flybuy.sdk.data.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo;
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion;
import com.radiusnetworks.flybuy.sdk.data.room.RoomConverters;
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order;
import com.radiusnetworks.flybuy.sdk.data.room.domain.PickupWindow;
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Access to the orders table. Columns are in the order of the table; the pickup window, site and
 * customer info are embedded and stored as NULL when absent.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class OrderDao_Impl implements OrderDao {
  // The database whose transactions wrap each write and whose invalidation tracker drives
  // allLiveData.
  private final RoomDatabase __db;

  // Builds and binds the INSERT OR REPLACE statement, and insert(Order...) runs it once for each
  // element.
  private final EntityInsertionAdapter<Order> __insertionAdapterOfOrder;

  // A reused DELETE statement; deleteAll acquires it and has to release it after use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // One converter instance is used on both the bind and the read path, so stored text and ints are
  // produced and parsed by the same rules.
  private final RoomConverters __roomConverters = new RoomConverters();

  public OrderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrder = new EntityInsertionAdapter<Order>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder indices used in bind: 24 scalar columns take
        // slots 1 to 24, the pickup window takes 25 to 26, the 19 site_ columns take 27 to 45 and
        // the 5 customer_ columns take 46 to 50. With OR REPLACE, an existing row with the same id
        // is removed and the new one is written.
        return "INSERT OR REPLACE INTO `orders` (`id`,`type`,`createdAt`,`arrivedAt`,`updatedAt`,`redeemedAt`,`customerState`,`orderState`,`etaAt`,`displayName`,`displayDetail`,`partnerIdentifier`,`redemptionCode`,`customerId`,`pickupType`,`customerRatingValue`,`customerRatingComments`,`pushToken`,`alwaysShowVehicleInfoFields`,`customerNameEditingEnabled`,`pickupTypeSelectionEnabled`,`requireVehicleInfoIfVisible`,`curbsideLocalizedString`,`pickupLocalizedString`,`pickup_window_start`,`pickup_window_end`,`site_id`,`site_name`,`site_phone`,`site_streetAddress`,`site_fullAddress`,`site_locality`,`site_region`,`site_country`,`site_postalCode`,`site_latitude`,`site_longitude`,`site_coverPhotoUrl`,`site_iconUrl`,`site_instructions`,`site_description`,`site_partnerIdentifier`,`site_geofence_latitude`,`site_geofence_longitude`,`site_geofence_radius`,`customer_name`,`customer_phone`,`customer_carType`,`customer_carColor`,`customer_licensePlate`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Order value) {
        // id is the primary key and is bound as a long, so a later order with the same id
        // overwrites the stored one.
        stmt.bindLong(1, value.getId());
        bindText(stmt, 2, value.getType());
        // Each instant is bound as the text fromInstant returns, and it becomes NULL when that
        // text is null.
        bindText(stmt, 3, __roomConverters.fromInstant(value.getCreatedAt()));
        bindText(stmt, 4, __roomConverters.fromInstant(value.getArrivedAt()));
        bindText(stmt, 5, __roomConverters.fromInstant(value.getUpdatedAt()));
        bindText(stmt, 6, __roomConverters.fromInstant(value.getRedeemedAt()));
        // Customer and order states are stored as the ints the converters map them to, and a null
        // result is bound as NULL.
        bindInteger(stmt, 7, __roomConverters.customerStateToInt(value.getCustomerState()));
        bindInteger(stmt, 8, __roomConverters.orderStateToInt(value.getOrderState()));
        bindText(stmt, 9, __roomConverters.fromInstant(value.getEtaAt()));
        bindText(stmt, 10, value.getDisplayName());
        bindText(stmt, 11, value.getDisplayDetail());
        bindText(stmt, 12, value.getPartnerIdentifier());
        bindText(stmt, 13, value.getRedemptionCode());
        bindText(stmt, 14, value.getCustomerId());
        bindText(stmt, 15, value.getPickupType());
        // customerRatingValue may be null, so bindInteger stores NULL rather than unboxing it.
        bindInteger(stmt, 16, value.getCustomerRatingValue());
        bindText(stmt, 17, value.getCustomerRatingComments());
        bindText(stmt, 18, value.getPushToken());
        // The four flags are NOT NULL columns stored as 1 for true and 0 for false; on read, any
        // non-zero value comes back as true.
        stmt.bindLong(19, value.getAlwaysShowVehicleInfoFields() ? 1 : 0);
        stmt.bindLong(20, value.getCustomerNameEditingEnabled() ? 1 : 0);
        stmt.bindLong(21, value.getPickupTypeSelectionEnabled() ? 1 : 0);
        stmt.bindLong(22, value.getRequireVehicleInfoIfVisible() ? 1 : 0);
        bindText(stmt, 23, value.getCurbsideLocalizedString());
        bindText(stmt, 24, value.getPickupLocalizedString());
        // An absent embedded object is stored as NULL in every one of its columns.
        final PickupWindow _tmpPickupWindow = value.getPickupWindow();
        if (_tmpPickupWindow != null) {
          bindText(stmt, 25, __roomConverters.fromInstant(_tmpPickupWindow.getStart()));
          bindText(stmt, 26, __roomConverters.fromInstant(_tmpPickupWindow.getEnd()));
        } else {
          stmt.bindNull(25);
          stmt.bindNull(26);
        }
        final Site _tmpSite = value.getSite();
        if (_tmpSite != null) {
          // bindSite fills the 19 consecutive slots from 27 through 45, in the same order as the
          // site_ columns of the query.
          SiteDao_Impl.bindSite(stmt, 27, _tmpSite);
        } else {
          // This range has to match the 19 slots bindSite fills, so that an order without a site
          // leaves every site_ column NULL.
          for (int _i = 27; _i <= 45; _i++) {
            stmt.bindNull(_i);
          }
        }
        final CustomerInfo _tmpCustomer = value.getCustomer();
        if (_tmpCustomer != null) {
          bindText(stmt, 46, _tmpCustomer.getName());
          bindText(stmt, 47, _tmpCustomer.getPhone());
          bindText(stmt, 48, _tmpCustomer.getCarType());
          bindText(stmt, 49, _tmpCustomer.getCarColor());
          bindText(stmt, 50, _tmpCustomer.getLicensePlate());
        } else {
          // Slots 46 to 50 are the five customer_ columns, which are the last placeholders of the
          // query.
          for (int _i = 46; _i <= 50; _i++) {
            stmt.bindNull(_i);
          }
        }
      }
    };
    // Created once and shared; acquire hands out the compiled statement, and deleteAll gives it
    // back with release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM orders";
        return _query;
      }
    };
  }

  // bindString does not accept null, so a null string is bound as NULL here; SiteDao_Impl uses
  // this helper as well.
  static void bindText(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  // Works like bindText for a nullable Integer: the value is widened to long, and a null is bound
  // as NULL without being unboxed.
  static void bindInteger(SupportSQLiteStatement stmt, int index, Integer value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  @Override
  public void insertAll(Order... orders) {
    // Throws if the calling thread is inside a suspending transaction, because this call blocks.
    __db.assertNotSuspendingTransaction();
    // All orders go in one transaction. If any insert throws, setTransactionSuccessful is skipped
    // and endTransaction rolls back every order in the call. With insertAll(a, b) where both have
    // id 5, only b remains.
    __db.beginTransaction();
    try {
      __insertionAdapterOfOrder.insert(orders);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally after
    // endTransaction, so it is returned even when the delete throws.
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
  public List<Order> all() {
    final String _sql = "SELECT * FROM orders";
    // A pooled query with no arguments; it is released in finally, after readOrders has closed its
    // cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    try {
      return readOrders(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Order>> allLiveData() {
    final String _sql = "SELECT * FROM orders";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData re-runs call() whenever the tracker reports a change to the orders table while
    // the LiveData is observed. The false argument means the query does not run inside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"orders"}, false, new Callable<List<Order>>() {
      @Override
      public List<Order> call() throws Exception {
        return readOrders(_statement);
      }

      // The statement is reused on every run of call() and released only on finalization.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Order findById(final int id) {
    final String _sql = "SELECT * FROM orders WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // The id binds to the single placeholder, which is at index 1.
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    try {
      final List<Order> _result = readOrders(_statement);
      // Because id is the primary key, the list holds zero or one order: a match returns that
      // order and no match returns null.
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _statement.release();
    }
  }

  private List<Order> readOrders(RoomSQLiteQuery _statement) {
    // The false argument asks DBUtil for the cursor as it is, without copying it, so the cursor
    // must stay open until the loop ends and is closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // The list is pre-sized to the row count; an empty table gives an empty list, not null.
      final List<Order> _result = new ArrayList<Order>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityCursorConverter_Order(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Reads one row. As in BeaconRegionDao_Impl, an embedded object is null only when all of its
  // columns are NULL.
  private Order __entityCursorConverter_Order(Cursor _cursor) {
    final PickupWindow _tmpPickupWindow;
    // A pickup window is built when at least one of its two columns is set. For example, a row
    // with a start and a NULL end passes a null string to toInstant for the end.
    final int _start = CursorUtil.getColumnIndexOrThrow(_cursor, "pickup_window_start");
    final int _end = CursorUtil.getColumnIndexOrThrow(_cursor, "pickup_window_end");
    if (!(_cursor.isNull(_start) && _cursor.isNull(_end))) {
      _tmpPickupWindow = new PickupWindow(__roomConverters.toInstant(_cursor.getString(_start)), __roomConverters.toInstant(_cursor.getString(_end)));
    } else {
      _tmpPickupWindow = null;
    }
    // SiteDao_Impl reads the 19 site_ columns and returns null when all of them are NULL.
    final Site _tmpSite = SiteDao_Impl.readSite(_cursor, "site_");
    final CustomerInfo _tmpCustomer;
    final int _name = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
    final int _phone = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_phone");
    final int _carType = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_carType");
    final int _carColor = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_carColor");
    final int _licensePlate = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_licensePlate");
    // Any non-NULL customer column produces a CustomerInfo, and getString gives null for each NULL
    // column. A row that stores only a phone therefore yields a CustomerInfo whose other four
    // fields are null.
    if (!(_cursor.isNull(_name) && _cursor.isNull(_phone) && _cursor.isNull(_carType) && _cursor.isNull(_carColor) && _cursor.isNull(_licensePlate))) {
      _tmpCustomer = new CustomerInfo(_cursor.getString(_name), _cursor.getString(_phone), _cursor.getString(_carType), _cursor.getString(_carColor), _cursor.getString(_licensePlate));
    } else {
      _tmpCustomer = null;
    }
    // The arguments follow the Order constructor, not the column order: the pickup window,
    // pickupType, site and customer come between customerId and customerRatingValue.
    return new Order(
        _cursor.getInt(column(_cursor, "id")),
        text(_cursor, "type"),
        __roomConverters.toInstant(text(_cursor, "createdAt")),
        __roomConverters.toInstant(text(_cursor, "arrivedAt")),
        __roomConverters.toInstant(text(_cursor, "updatedAt")),
        __roomConverters.toInstant(text(_cursor, "redeemedAt")),
        __roomConverters.intToCustomerState(integer(_cursor, "customerState")),
        __roomConverters.intToOrderState(integer(_cursor, "orderState")),
        __roomConverters.toInstant(text(_cursor, "etaAt")),
        text(_cursor, "displayName"),
        text(_cursor, "displayDetail"),
        text(_cursor, "partnerIdentifier"),
        text(_cursor, "redemptionCode"),
        text(_cursor, "customerId"),
        _tmpPickupWindow,
        text(_cursor, "pickupType"),
        _tmpSite,
        _tmpCustomer,
        integer(_cursor, "customerRatingValue"),
        text(_cursor, "customerRatingComments"),
        text(_cursor, "pushToken"),
        _cursor.getInt(column(_cursor, "alwaysShowVehicleInfoFields")) != 0,
        _cursor.getInt(column(_cursor, "customerNameEditingEnabled")) != 0,
        _cursor.getInt(column(_cursor, "pickupTypeSelectionEnabled")) != 0,
        _cursor.getInt(column(_cursor, "requireVehicleInfoIfVisible")) != 0,
        text(_cursor, "curbsideLocalizedString"),
        text(_cursor, "pickupLocalizedString"));
  }

  // Looks up a column by name and throws if the cursor lacks it, so a renamed column fails on read
  // instead of shifting values.
  static int column(Cursor _cursor, String name) {
    return CursorUtil.getColumnIndexOrThrow(_cursor, name);
  }

  // getString returns null for a NULL column, so nullable text needs no separate check.
  static String text(Cursor _cursor, String name) {
    return _cursor.getString(column(_cursor, name));
  }

  // getInt cannot report NULL, so the column is checked first.
  static Integer integer(Cursor _cursor, String name) {
    final int _index = column(_cursor, name);
    return _cursor.isNull(_index) ? null : _cursor.getInt(_index);
  }
}
