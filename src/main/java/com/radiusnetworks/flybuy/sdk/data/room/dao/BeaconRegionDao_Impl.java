/*
 * Stores beacon regions (a UUID, optional major and minor numbers and an order id) in the
 * `beacon_regions` table of one RoomDatabase, and reads them back as BeaconRegion objects: all of
 * them, those of a single order, or grouped under every row of the `orders` table. Each write runs
 * in its own transaction on the shared database, and `deleteAll` borrows a reusable statement for
 * it. Reads turn each cursor row into a BeaconRegion, using the shared converters to turn the
 * stored UUID text into a UUID. The LiveData readers re-run their query when the invalidation
 * tracker reports a change to the tables they name. `getOrderAndBeaconRegions` first collects
 * every order id into a map, then `fetchBeaconRegionsForOrders` fills that map in bounded batches,
 * and only then is each order paired with its list.
 */
package com.radiusnetworks.flybuy.sdk.data.room.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo;
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerState;
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion;
import com.radiusnetworks.flybuy.sdk.data.order.OrderState;
import com.radiusnetworks.flybuy.sdk.data.room.RoomConverters;
import com.radiusnetworks.flybuy.sdk.data.room.domain.BeaconRegion;
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order;
import com.radiusnetworks.flybuy.sdk.data.room.domain.OrderAndBeaconRegions;
import com.radiusnetworks.flybuy.sdk.data.room.domain.PickupWindow;
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.threeten.bp.Instant;

/**
 * Implements BeaconRegionDao against the database passed to the constructor. The adapters and the
 * shared statement are built once and reused for every call on this instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BeaconRegionDao_Impl implements BeaconRegionDao {
  // The database that every statement, transaction and LiveData invalidation in this class goes
  // through.
  private final RoomDatabase __db;

  // Binds a BeaconRegion to the insert-or-replace statement. A row whose id is already in the
  // table is replaced rather than causing a conflict error.
  private final EntityInsertionAdapter<BeaconRegion> __insertionAdapterOfBeaconRegion;

  // Deletes by id alone, so the other fields of the region passed in do not affect which row is
  // removed.
  private final EntityDeletionOrUpdateAdapter<BeaconRegion> __deletionAdapterOfBeaconRegion;

  // A single prepared statement for `deleteAll`. It must be acquired before use and released
  // afterwards so that later calls can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Converts between stored columns and UUID, Instant and the state enums. Every read path and the
  // insert path use this one instance.
  private final RoomConverters __roomConverters = new RoomConverters();

  public BeaconRegionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBeaconRegion = new EntityInsertionAdapter<BeaconRegion>(__db) {
      @Override
      public String createQuery() {
        // The placeholders are bound by position, 1 to 5, in the column order written here.
        // `nullif(?, 0)` turns an id of 0 into NULL, so a region that was never stored is not
        // inserted under the key 0.
        return "INSERT OR REPLACE INTO `beacon_regions`(`id`,`uuid`,`major`,`minor`,`order_id`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeaconRegion value) {
        // A region with id 0 ends up as NULL because of the `nullif` in the query. Any other id
        // targets that exact row and replaces it.
        stmt.bindLong(1, value.getId());
        final String _tmp;
        // The UUID goes through the converter first. If the converter returns null, the column is
        // written as SQL NULL instead of a string.
        _tmp = __roomConverters.uuidToString(value.getUuid());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        // Major and minor are boxed Integers, and a null one is stored as NULL rather than a
        // number. For example, major 5 with a null minor stores 5 and NULL.
        if (value.getMajor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getMajor());
        }
        if (value.getMinor() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getMinor());
        }
        // The order id is bound with no null branch, unlike the UUID, major and minor.
        stmt.bindLong(5, value.getOrderId());
      }
    };
    this.__deletionAdapterOfBeaconRegion = new EntityDeletionOrUpdateAdapter<BeaconRegion>(__db) {
      @Override
      public String createQuery() {
        // Only the id placeholder is bound. A region whose id matches no row deletes nothing and
        // raises no error.
        return "DELETE FROM `beacon_regions` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeaconRegion value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This statement has no WHERE clause and no parameters, so it empties the whole table.
        final String _query = "DELETE FROM beacon_regions";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(BeaconRegion... regions) {
    // Room's check that this blocking call is not made from inside a suspending transaction. The
    // same check opens every other blocking write and read below.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBeaconRegion.insert(regions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(BeaconRegion beaconRegion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfBeaconRegion.handle(beaconRegion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in the finally block
    // after the transaction ends, so it is returned to the shared slot even when the delete
    // throws.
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
  public LiveData<List<BeaconRegion>> getAll() {
    final String _sql = "SELECT * FROM beacon_regions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The `false` argument means the callable runs without wrapping the read in a transaction,
    // unlike `getOrderAndBeaconRegions`.
    return __db.getInvalidationTracker().createLiveData(new String[]{"beacon_regions"}, false, new Callable<List<BeaconRegion>>() {
      @Override
      public List<BeaconRegion> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          // Columns are looked up by name instead of by position, and a missing column throws.
          // Mapping then does not depend on the column order of `SELECT *`.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
          final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          // The list is pre-sized to the row count. An empty table yields an empty list, never
          // null.
          final List<BeaconRegion> _result = new ArrayList<BeaconRegion>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BeaconRegion _item;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfUuid);
            final UUID _tmp_1;
            // The UUID is stored as text and rebuilt by the converter, mirroring `uuidToString` on
            // insert.
            _tmp_1 = __roomConverters.fromString(_tmp);
            final Integer _tmp_2;
            // The isNull test keeps a NULL major as null instead of whatever number the cursor
            // would return for it. Minor is handled the same way.
            if (_cursor.isNull(_cursorIndexOfMajor)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfMajor);
            }
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfMinor)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfMinor);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfOrderId);
            // The constructor does not take the id, so it is set afterwards from the `id` column.
            _item = new BeaconRegion(_tmp_1,_tmp_2,_tmp_3,_tmp_4);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query object once the callable itself is garbage collected, because
        // it had to stay alive for as long as the LiveData could re-run it.
        _statement.release();
      }
    });
  }

  @Override
  public List<BeaconRegion> findBeaconRegionsForOrder(final int orderId) {
    final String _sql = "SELECT * FROM beacon_regions WHERE order_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder, index 1, receives the order id. For example, orderId 42 runs `WHERE
    // order_id = 42`.
    _statement.bindLong(_argIndex, orderId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
      final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final List<BeaconRegion> _result = new ArrayList<BeaconRegion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BeaconRegion _item;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfUuid);
        final UUID _tmp_1;
        _tmp_1 = __roomConverters.fromString(_tmp);
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfMajor)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfMajor);
        }
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfMinor)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfMinor);
        }
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfOrderId);
        // The row becomes a BeaconRegion exactly as in `getAll`, with the id applied after
        // construction.
        _item = new BeaconRegion(_tmp_1,_tmp_2,_tmp_3,_tmp_4);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // This query is used once, so unlike the LiveData readers it is released here rather than in
      // finalize.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<BeaconRegion>> getBeaconRegionsForOrder(final int orderId) {
    final String _sql = "SELECT * FROM beacon_regions WHERE order_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, orderId);
    return __db.getInvalidationTracker().createLiveData(new String[]{"beacon_regions"}, false, new Callable<List<BeaconRegion>>() {
      @Override
      public List<BeaconRegion> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
          final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final List<BeaconRegion> _result = new ArrayList<BeaconRegion>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BeaconRegion _item;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfUuid);
            final UUID _tmp_1;
            _tmp_1 = __roomConverters.fromString(_tmp);
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfMajor)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfMajor);
            }
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfMinor)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfMinor);
            }
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfOrderId);
            _item = new BeaconRegion(_tmp_1,_tmp_2,_tmp_3,_tmp_4);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The bound query lives as long as the callable and is released only when the callable is
        // collected.
        _statement.release();
      }
    });
  }

  // Fills the lists already present in `_map`, keyed by order id, with the regions belonging to
  // each order. The method returns nothing: results land in the caller's lists. An empty map runs
  // no query.
  private void fetchBeaconRegionsForOrders(LongSparseArray<ArrayList<BeaconRegion>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // check if the size is too big, if so divide;
    if(_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT)  {
      // The chunk map holds the same list objects as `_map`, so lists filled through the chunk are
      // the caller's lists.
      LongSparseArray<ArrayList<BeaconRegion>> _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // Once the chunk reaches the limit, it is queried through recursion, where it takes the
        // non-splitting path, and a fresh chunk is started.
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          fetchBeaconRegionsForOrders(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Queries the final partial chunk. When the size is an exact multiple of the limit,
      // `_tmpIndex` is 0 here and no empty query is made.
      if (_tmpIndex > 0) {
        fetchBeaconRegionsForOrders(_tmpInnerMap);
      }
      return;
    }
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Builds one `?` placeholder per key. For example, three keys give `IN (?,?,?)`.
    _stringBuilder.append("SELECT `id`,`uuid`,`major`,`minor`,`order_id` FROM `beacon_regions` WHERE `order_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of keys, since the IN list is the only parameter.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the map's index order, starting at parameter 1.
    for (int i = 0; i < _map.size(); i++) {
      long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false);
    try {
      // -1 means order_id is not being returned in the result set
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "order_id");
      if (_itemKeyIndex == -1) {
        // Returning here leaves every list in the map empty, with no error raised.
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
      final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        // The row's order id selects the list to append to. A row whose id has no entry in the map
        // is skipped.
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        ArrayList<BeaconRegion> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final BeaconRegion _item_1;
          final String _tmp;
          _tmp = _cursor.getString(_cursorIndexOfUuid);
          final UUID _tmp_1;
          _tmp_1 = __roomConverters.fromString(_tmp);
          final Integer _tmp_2;
          if (_cursor.isNull(_cursorIndexOfMajor)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = _cursor.getInt(_cursorIndexOfMajor);
          }
          final Integer _tmp_3;
          if (_cursor.isNull(_cursorIndexOfMinor)) {
            _tmp_3 = null;
          } else {
            _tmp_3 = _cursor.getInt(_cursorIndexOfMinor);
          }
          final int _tmp_4;
          _tmp_4 = _cursor.getInt(_cursorIndexOfOrderId);
          // Built the same way as in the single-table readers: converted UUID, nullable major and
          // minor, then the id set after construction.
          _item_1 = new BeaconRegion(_tmp_1,_tmp_2,_tmp_3,_tmp_4);
          final int _tmpId;
          _tmpId = _cursor.getInt(_cursorIndexOfId);
          _item_1.setId(_tmpId);
          // Regions are appended in the order the cursor returns them. Several rows with the same
          // order id all go into that order's one list.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  @Override
  public LiveData<List<OrderAndBeaconRegions>> getOrderAndBeaconRegions() {
    final String _sql = "SELECT * FROM orders";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"beacon_regions","orders"}, true, new Callable<List<OrderAndBeaconRegions>>() {
      @Override
      public List<OrderAndBeaconRegions> call() throws Exception {
        // The order query and the region queries run in one transaction, so regions are read
        // against the same set of orders that the first query returned.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true);
          try {
            // Every order column, including the prefixed columns of the nested pickup window,
            // site, geofence and customer, is resolved by name. A missing column throws before any
            // row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfArrivedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivedAt");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfRedeemedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "redeemedAt");
            final int _cursorIndexOfCustomerState = CursorUtil.getColumnIndexOrThrow(_cursor, "customerState");
            final int _cursorIndexOfOrderState = CursorUtil.getColumnIndexOrThrow(_cursor, "orderState");
            final int _cursorIndexOfEtaAt = CursorUtil.getColumnIndexOrThrow(_cursor, "etaAt");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
            final int _cursorIndexOfDisplayDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "displayDetail");
            final int _cursorIndexOfPartnerIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "partnerIdentifier");
            final int _cursorIndexOfRedemptionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "redemptionCode");
            final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
            final int _cursorIndexOfPickupType = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupType");
            final int _cursorIndexOfCustomerRatingValue = CursorUtil.getColumnIndexOrThrow(_cursor, "customerRatingValue");
            final int _cursorIndexOfCustomerRatingComments = CursorUtil.getColumnIndexOrThrow(_cursor, "customerRatingComments");
            final int _cursorIndexOfPushToken = CursorUtil.getColumnIndexOrThrow(_cursor, "pushToken");
            final int _cursorIndexOfAlwaysShowVehicleInfoFields = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShowVehicleInfoFields");
            final int _cursorIndexOfCustomerNameEditingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "customerNameEditingEnabled");
            final int _cursorIndexOfPickupTypeSelectionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupTypeSelectionEnabled");
            final int _cursorIndexOfRequireVehicleInfoIfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "requireVehicleInfoIfVisible");
            final int _cursorIndexOfCurbsideLocalizedString = CursorUtil.getColumnIndexOrThrow(_cursor, "curbsideLocalizedString");
            final int _cursorIndexOfPickupLocalizedString = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupLocalizedString");
            final int _cursorIndexOfPickupWindowStart = CursorUtil.getColumnIndexOrThrow(_cursor, "pickup_window_start");
            final int _cursorIndexOfPickupWindowEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "pickup_window_end");
            final int _cursorIndexOfSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
            final int _cursorIndexOfSiteName = CursorUtil.getColumnIndexOrThrow(_cursor, "site_name");
            final int _cursorIndexOfSitePhone = CursorUtil.getColumnIndexOrThrow(_cursor, "site_phone");
            final int _cursorIndexOfSiteStreetAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "site_streetAddress");
            final int _cursorIndexOfSiteFullAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "site_fullAddress");
            final int _cursorIndexOfSiteLocality = CursorUtil.getColumnIndexOrThrow(_cursor, "site_locality");
            final int _cursorIndexOfSiteRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "site_region");
            final int _cursorIndexOfSiteCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "site_country");
            final int _cursorIndexOfSitePostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "site_postalCode");
            final int _cursorIndexOfSiteLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "site_latitude");
            final int _cursorIndexOfSiteLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "site_longitude");
            final int _cursorIndexOfSiteCoverPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "site_coverPhotoUrl");
            final int _cursorIndexOfSiteIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "site_iconUrl");
            final int _cursorIndexOfSiteInstructions = CursorUtil.getColumnIndexOrThrow(_cursor, "site_instructions");
            final int _cursorIndexOfSiteDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "site_description");
            final int _cursorIndexOfSitePartnerIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "site_partnerIdentifier");
            final int _cursorIndexOfSiteGeofenceLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "site_geofence_latitude");
            final int _cursorIndexOfSiteGeofenceLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "site_geofence_longitude");
            final int _cursorIndexOfSiteGeofenceRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "site_geofence_radius");
            final int _cursorIndexOfCustomerName = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
            final int _cursorIndexOfCustomerPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_phone");
            final int _cursorIndexOfCustomerCarType = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_carType");
            final int _cursorIndexOfCustomerCarColor = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_carColor");
            final int _cursorIndexOfCustomerLicensePlate = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_licensePlate");
            // Maps each order id to the list that `fetchBeaconRegionsForOrders` will fill.
            final LongSparseArray<ArrayList<BeaconRegion>> _collectionBeaconRegions = new LongSparseArray<ArrayList<BeaconRegion>>();
            // First pass over the orders: creates one empty list per distinct id. A repeated id
            // reuses the list already in the map.
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<BeaconRegion> _tmpBeaconRegionsCollection = _collectionBeaconRegions.get(_tmpKey);
              if (_tmpBeaconRegionsCollection == null) {
                _tmpBeaconRegionsCollection = new ArrayList<BeaconRegion>();
                _collectionBeaconRegions.put(_tmpKey, _tmpBeaconRegionsCollection);
              }
            }
            // Rewinds to before the first row so that the second pass reads every order again from
            // the start.
            _cursor.moveToPosition(-1);
            // Must run after the first pass and before the second pass, so the lists are full by
            // the time they are attached to orders.
            fetchBeaconRegionsForOrders(_collectionBeaconRegions);
            // One result per order row, including rows whose Order turns out null.
            final List<OrderAndBeaconRegions> _result = new ArrayList<OrderAndBeaconRegions>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final OrderAndBeaconRegions _item;
              final Order _tmpOrder;
              // The Order is left null only when every one of its columns, nested ones included,
              // is NULL. A single non-null column is enough to build it.
              if (! (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfCreatedAt) && _cursor.isNull(_cursorIndexOfArrivedAt) && _cursor.isNull(_cursorIndexOfUpdatedAt) && _cursor.isNull(_cursorIndexOfRedeemedAt) && _cursor.isNull(_cursorIndexOfCustomerState) && _cursor.isNull(_cursorIndexOfOrderState) && _cursor.isNull(_cursorIndexOfEtaAt) && _cursor.isNull(_cursorIndexOfDisplayName) && _cursor.isNull(_cursorIndexOfDisplayDetail) && _cursor.isNull(_cursorIndexOfPartnerIdentifier) && _cursor.isNull(_cursorIndexOfRedemptionCode) && _cursor.isNull(_cursorIndexOfCustomerId) && _cursor.isNull(_cursorIndexOfPickupType) && _cursor.isNull(_cursorIndexOfCustomerRatingValue) && _cursor.isNull(_cursorIndexOfCustomerRatingComments) && _cursor.isNull(_cursorIndexOfPushToken) && _cursor.isNull(_cursorIndexOfAlwaysShowVehicleInfoFields) && _cursor.isNull(_cursorIndexOfCustomerNameEditingEnabled) && _cursor.isNull(_cursorIndexOfPickupTypeSelectionEnabled) && _cursor.isNull(_cursorIndexOfRequireVehicleInfoIfVisible) && _cursor.isNull(_cursorIndexOfCurbsideLocalizedString) && _cursor.isNull(_cursorIndexOfPickupLocalizedString) && _cursor.isNull(_cursorIndexOfPickupWindowStart) && _cursor.isNull(_cursorIndexOfPickupWindowEnd) && _cursor.isNull(_cursorIndexOfSiteId) && _cursor.isNull(_cursorIndexOfSiteName) && _cursor.isNull(_cursorIndexOfSitePhone) && _cursor.isNull(_cursorIndexOfSiteStreetAddress) && _cursor.isNull(_cursorIndexOfSiteFullAddress) && _cursor.isNull(_cursorIndexOfSiteLocality) && _cursor.isNull(_cursorIndexOfSiteRegion) && _cursor.isNull(_cursorIndexOfSiteCountry) && _cursor.isNull(_cursorIndexOfSitePostalCode) && _cursor.isNull(_cursorIndexOfSiteLatitude) && _cursor.isNull(_cursorIndexOfSiteLongitude) && _cursor.isNull(_cursorIndexOfSiteCoverPhotoUrl) && _cursor.isNull(_cursorIndexOfSiteIconUrl) && _cursor.isNull(_cursorIndexOfSiteInstructions) && _cursor.isNull(_cursorIndexOfSiteDescription) && _cursor.isNull(_cursorIndexOfSitePartnerIdentifier) && _cursor.isNull(_cursorIndexOfSiteGeofenceLatitude) && _cursor.isNull(_cursorIndexOfSiteGeofenceLongitude) && _cursor.isNull(_cursorIndexOfSiteGeofenceRadius) && _cursor.isNull(_cursorIndexOfCustomerName) && _cursor.isNull(_cursorIndexOfCustomerPhone) && _cursor.isNull(_cursorIndexOfCustomerCarType) && _cursor.isNull(_cursorIndexOfCustomerCarColor) && _cursor.isNull(_cursorIndexOfCustomerLicensePlate))) {
                final int _tmpId;
                // The id is read as an int for the Order, while the map key further down reads the
                // same column as a long.
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final String _tmp;
                _tmp = _cursor.getString(_cursorIndexOfCreatedAt);
                final Instant _tmpCreatedAt;
                // Timestamps are stored as strings and turned into Instant values by the
                // converter. The same applies to arrivedAt, updatedAt, redeemedAt and etaAt.
                _tmpCreatedAt = __roomConverters.toInstant(_tmp);
                final String _tmp_1;
                _tmp_1 = _cursor.getString(_cursorIndexOfArrivedAt);
                final Instant _tmpArrivedAt;
                _tmpArrivedAt = __roomConverters.toInstant(_tmp_1);
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfUpdatedAt);
                final Instant _tmpUpdatedAt;
                _tmpUpdatedAt = __roomConverters.toInstant(_tmp_2);
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfRedeemedAt);
                final Instant _tmpRedeemedAt;
                _tmpRedeemedAt = __roomConverters.toInstant(_tmp_3);
                final Integer _tmp_4;
                // Customer and order states are stored as integers. NULL is passed to the
                // converter as a null Integer instead of being read as a number.
                if (_cursor.isNull(_cursorIndexOfCustomerState)) {
                  _tmp_4 = null;
                } else {
                  _tmp_4 = _cursor.getInt(_cursorIndexOfCustomerState);
                }
                final CustomerState _tmpCustomerState;
                _tmpCustomerState = __roomConverters.intToCustomerState(_tmp_4);
                final Integer _tmp_5;
                if (_cursor.isNull(_cursorIndexOfOrderState)) {
                  _tmp_5 = null;
                } else {
                  _tmp_5 = _cursor.getInt(_cursorIndexOfOrderState);
                }
                final OrderState _tmpOrderState;
                _tmpOrderState = __roomConverters.intToOrderState(_tmp_5);
                final String _tmp_6;
                _tmp_6 = _cursor.getString(_cursorIndexOfEtaAt);
                final Instant _tmpEtaAt;
                _tmpEtaAt = __roomConverters.toInstant(_tmp_6);
                final String _tmpDisplayName;
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                final String _tmpDisplayDetail;
                _tmpDisplayDetail = _cursor.getString(_cursorIndexOfDisplayDetail);
                final String _tmpPartnerIdentifier;
                _tmpPartnerIdentifier = _cursor.getString(_cursorIndexOfPartnerIdentifier);
                final String _tmpRedemptionCode;
                _tmpRedemptionCode = _cursor.getString(_cursorIndexOfRedemptionCode);
                final String _tmpCustomerId;
                _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
                final String _tmpPickupType;
                _tmpPickupType = _cursor.getString(_cursorIndexOfPickupType);
                final Integer _tmpCustomerRatingValue;
                // The rating stays a boxed Integer, so a missing rating remains null.
                if (_cursor.isNull(_cursorIndexOfCustomerRatingValue)) {
                  _tmpCustomerRatingValue = null;
                } else {
                  _tmpCustomerRatingValue = _cursor.getInt(_cursorIndexOfCustomerRatingValue);
                }
                final String _tmpCustomerRatingComments;
                _tmpCustomerRatingComments = _cursor.getString(_cursorIndexOfCustomerRatingComments);
                final String _tmpPushToken;
                _tmpPushToken = _cursor.getString(_cursorIndexOfPushToken);
                final boolean _tmpAlwaysShowVehicleInfoFields;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfAlwaysShowVehicleInfoFields);
                // Flags are stored as integers, and any nonzero value reads as true. For example,
                // 1 and 2 both give true, and 0 gives false.
                _tmpAlwaysShowVehicleInfoFields = _tmp_7 != 0;
                final boolean _tmpCustomerNameEditingEnabled;
                final int _tmp_8;
                _tmp_8 = _cursor.getInt(_cursorIndexOfCustomerNameEditingEnabled);
                _tmpCustomerNameEditingEnabled = _tmp_8 != 0;
                final boolean _tmpPickupTypeSelectionEnabled;
                final int _tmp_9;
                _tmp_9 = _cursor.getInt(_cursorIndexOfPickupTypeSelectionEnabled);
                _tmpPickupTypeSelectionEnabled = _tmp_9 != 0;
                final boolean _tmpRequireVehicleInfoIfVisible;
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfRequireVehicleInfoIfVisible);
                _tmpRequireVehicleInfoIfVisible = _tmp_10 != 0;
                final String _tmpCurbsideLocalizedString;
                _tmpCurbsideLocalizedString = _cursor.getString(_cursorIndexOfCurbsideLocalizedString);
                final String _tmpPickupLocalizedString;
                _tmpPickupLocalizedString = _cursor.getString(_cursorIndexOfPickupLocalizedString);
                final PickupWindow _tmpPickupWindow;
                // A PickupWindow is created when at least one of its two columns is non-null. The
                // other end is then passed to the converter exactly as read.
                if (! (_cursor.isNull(_cursorIndexOfPickupWindowStart) && _cursor.isNull(_cursorIndexOfPickupWindowEnd))) {
                  final String _tmp_11;
                  _tmp_11 = _cursor.getString(_cursorIndexOfPickupWindowStart);
                  final Instant _tmpStartedAt;
                  _tmpStartedAt = __roomConverters.toInstant(_tmp_11);
                  final String _tmp_12;
                  _tmp_12 = _cursor.getString(_cursorIndexOfPickupWindowEnd);
                  final Instant _tmpEndedAt;
                  _tmpEndedAt = __roomConverters.toInstant(_tmp_12);
                  _tmpPickupWindow = new PickupWindow(_tmpStartedAt,_tmpEndedAt);
                } else {
                  _tmpPickupWindow = null;
                }
                final Site _tmpSite;
                // A Site is created unless all of its columns, geofence included, are NULL.
                // Otherwise `_tmpSite` stays null.
                if (! (_cursor.isNull(_cursorIndexOfSiteId) && _cursor.isNull(_cursorIndexOfSiteName) && _cursor.isNull(_cursorIndexOfSitePhone) && _cursor.isNull(_cursorIndexOfSiteStreetAddress) && _cursor.isNull(_cursorIndexOfSiteFullAddress) && _cursor.isNull(_cursorIndexOfSiteLocality) && _cursor.isNull(_cursorIndexOfSiteRegion) && _cursor.isNull(_cursorIndexOfSiteCountry) && _cursor.isNull(_cursorIndexOfSitePostalCode) && _cursor.isNull(_cursorIndexOfSiteLatitude) && _cursor.isNull(_cursorIndexOfSiteLongitude) && _cursor.isNull(_cursorIndexOfSiteCoverPhotoUrl) && _cursor.isNull(_cursorIndexOfSiteIconUrl) && _cursor.isNull(_cursorIndexOfSiteInstructions) && _cursor.isNull(_cursorIndexOfSiteDescription) && _cursor.isNull(_cursorIndexOfSitePartnerIdentifier) && _cursor.isNull(_cursorIndexOfSiteGeofenceLatitude) && _cursor.isNull(_cursorIndexOfSiteGeofenceLongitude) && _cursor.isNull(_cursorIndexOfSiteGeofenceRadius))) {
                  final int _tmpId_1;
                  _tmpId_1 = _cursor.getInt(_cursorIndexOfSiteId);
                  final String _tmpName;
                  _tmpName = _cursor.getString(_cursorIndexOfSiteName);
                  final String _tmpPhone;
                  _tmpPhone = _cursor.getString(_cursorIndexOfSitePhone);
                  final String _tmpStreetAddress;
                  _tmpStreetAddress = _cursor.getString(_cursorIndexOfSiteStreetAddress);
                  final String _tmpFullAddress;
                  _tmpFullAddress = _cursor.getString(_cursorIndexOfSiteFullAddress);
                  final String _tmpLocality;
                  _tmpLocality = _cursor.getString(_cursorIndexOfSiteLocality);
                  final String _tmpRegion;
                  _tmpRegion = _cursor.getString(_cursorIndexOfSiteRegion);
                  final String _tmpCountry;
                  _tmpCountry = _cursor.getString(_cursorIndexOfSiteCountry);
                  final String _tmpPostalCode;
                  _tmpPostalCode = _cursor.getString(_cursorIndexOfSitePostalCode);
                  final String _tmpLatitude;
                  // The site latitude and longitude are read as strings here, unlike the geofence
                  // coordinates below, which are read as doubles.
                  _tmpLatitude = _cursor.getString(_cursorIndexOfSiteLatitude);
                  final String _tmpLongitude;
                  _tmpLongitude = _cursor.getString(_cursorIndexOfSiteLongitude);
                  final String _tmpCoverPhotoUrl;
                  _tmpCoverPhotoUrl = _cursor.getString(_cursorIndexOfSiteCoverPhotoUrl);
                  final String _tmpIconUrl;
                  _tmpIconUrl = _cursor.getString(_cursorIndexOfSiteIconUrl);
                  final String _tmpInstructions;
                  _tmpInstructions = _cursor.getString(_cursorIndexOfSiteInstructions);
                  final String _tmpDescription;
                  _tmpDescription = _cursor.getString(_cursorIndexOfSiteDescription);
                  final String _tmpPartnerIdentifier_1;
                  _tmpPartnerIdentifier_1 = _cursor.getString(_cursorIndexOfSitePartnerIdentifier);
                  final CircularRegion _tmpGeofence;
                  // The geofence is built when any of latitude, longitude or radius is non-null,
                  // so a site can exist with a null geofence.
                  if (! (_cursor.isNull(_cursorIndexOfSiteGeofenceLatitude) && _cursor.isNull(_cursorIndexOfSiteGeofenceLongitude) && _cursor.isNull(_cursorIndexOfSiteGeofenceRadius))) {
                    final double _tmpLatitude_1;
                    _tmpLatitude_1 = _cursor.getDouble(_cursorIndexOfSiteGeofenceLatitude);
                    final double _tmpLongitude_1;
                    _tmpLongitude_1 = _cursor.getDouble(_cursorIndexOfSiteGeofenceLongitude);
                    final float _tmpRadius;
                    _tmpRadius = _cursor.getFloat(_cursorIndexOfSiteGeofenceRadius);
                    _tmpGeofence = new CircularRegion(_tmpLatitude_1,_tmpLongitude_1,_tmpRadius);
                  } else {
                    _tmpGeofence = null;
                  }
                  _tmpSite = new Site(_tmpId_1,_tmpName,_tmpPhone,_tmpStreetAddress,_tmpFullAddress,_tmpLocality,_tmpRegion,_tmpCountry,_tmpPostalCode,_tmpLatitude,_tmpLongitude,_tmpCoverPhotoUrl,_tmpIconUrl,_tmpInstructions,_tmpDescription,_tmpPartnerIdentifier_1,_tmpGeofence);
                } else {
                  _tmpSite = null;
                }
                final CustomerInfo _tmpCustomerInfo;
                // CustomerInfo is null only when all five customer columns are NULL.
                if (! (_cursor.isNull(_cursorIndexOfCustomerName) && _cursor.isNull(_cursorIndexOfCustomerPhone) && _cursor.isNull(_cursorIndexOfCustomerCarType) && _cursor.isNull(_cursorIndexOfCustomerCarColor) && _cursor.isNull(_cursorIndexOfCustomerLicensePlate))) {
                  final String _tmpName_1;
                  _tmpName_1 = _cursor.getString(_cursorIndexOfCustomerName);
                  final String _tmpPhone_1;
                  _tmpPhone_1 = _cursor.getString(_cursorIndexOfCustomerPhone);
                  final String _tmpCarType;
                  _tmpCarType = _cursor.getString(_cursorIndexOfCustomerCarType);
                  final String _tmpCarColor;
                  _tmpCarColor = _cursor.getString(_cursorIndexOfCustomerCarColor);
                  final String _tmpLicensePlate;
                  _tmpLicensePlate = _cursor.getString(_cursorIndexOfCustomerLicensePlate);
                  _tmpCustomerInfo = new CustomerInfo(_tmpName_1,_tmpPhone_1,_tmpCarType,_tmpCarColor,_tmpLicensePlate);
                } else {
                  _tmpCustomerInfo = null;
                }
                _tmpOrder = new Order(_tmpId,_tmpType,_tmpCreatedAt,_tmpArrivedAt,_tmpUpdatedAt,_tmpRedeemedAt,_tmpCustomerState,_tmpOrderState,_tmpEtaAt,_tmpDisplayName,_tmpDisplayDetail,_tmpPartnerIdentifier,_tmpRedemptionCode,_tmpCustomerId,_tmpPickupWindow,_tmpPickupType,_tmpSite,_tmpCustomerInfo,_tmpCustomerRatingValue,_tmpCustomerRatingComments,_tmpPushToken,_tmpAlwaysShowVehicleInfoFields,_tmpCustomerNameEditingEnabled,_tmpPickupTypeSelectionEnabled,_tmpRequireVehicleInfoIfVisible,_tmpCurbsideLocalizedString,_tmpPickupLocalizedString);
              } else {
                _tmpOrder = null;
              }
              ArrayList<BeaconRegion> _tmpBeaconRegionsCollection_1;
              final long _tmpKey_1;
              // Looks up the list filled earlier for this order id. If none is found, the order
              // gets a new empty list, so `beaconRegions` is never set to null.
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
              _tmpBeaconRegionsCollection_1 = _collectionBeaconRegions.get(_tmpKey_1);
              if (_tmpBeaconRegionsCollection_1 == null) {
                _tmpBeaconRegionsCollection_1 = new ArrayList<BeaconRegion>();
              }
              _item = new OrderAndBeaconRegions();
              _item.order = _tmpOrder;
              // The order's list is the same object that `fetchBeaconRegionsForOrders` filled, not
              // a copy made here.
              _item.setBeaconRegions(_tmpBeaconRegionsCollection_1);
              _result.add(_item);
            }
            // Marked successful only after every row has been mapped. An exception earlier skips
            // this line, and `endTransaction` then ends the transaction without committing.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // Releases the `SELECT * FROM orders` query once the callable is collected, since every
        // re-run reuses it.
        _statement.release();
      }
    });
  }
}
