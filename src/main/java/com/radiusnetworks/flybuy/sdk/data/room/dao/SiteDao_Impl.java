/*
 * Stores and reads Site rows of 19 columns. bindSite writes the columns starting at a given index,
 * and readSite reads them under a given name prefix. The same two methods therefore serve the
 * sites table (start 1, no prefix) and orders rows (start 27, prefix site_). Each write call runs
 * in its own transaction, every read goes through readSites, and allLiveData re-queries when the
 * sites table changes. The text and column helpers come from OrderDao_Impl.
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

import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion;
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Access to the sites table. The same column layout, with the prefix site_, is embedded in orders;
 * OrderDao_Impl binds and reads it through bindSite and readSite.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SiteDao_Impl implements SiteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Site> __insertionAdapterOfSite;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SiteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSite = new EntityInsertionAdapter<Site>(__db) {
      @Override
      public String createQuery() {
        // The 19 placeholders follow the order of COLUMNS, which bindSite relies on when it binds
        // from index 1.
        return "INSERT OR REPLACE INTO `sites` (`id`,`name`,`phone`,`streetAddress`,`fullAddress`,`locality`,`region`,`country`,`postalCode`,`latitude`,`longitude`,`coverPhotoUrl`,`iconUrl`,`instructions`,`description`,`partnerIdentifier`,`geofence_latitude`,`geofence_longitude`,`geofence_radius`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Site value) {
        // With first = 1, id goes to slot 1 and the geofence radius to slot 19.
        bindSite(stmt, 1, value);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sites";
        return _query;
      }
    };
  }

  // Binds the 19 site columns from index first on; a missing geofence leaves its three NULL.
  static void bindSite(SupportSQLiteStatement stmt, int first, Site value) {
    // id is bound at first, the 15 text fields at first + 1 to first + 15, and the geofence at
    // first + 16 to first + 18. With first = 27, as for orders, these are slots 27, 28 to 42 and
    // 43 to 45.
    stmt.bindLong(first, value.getId());
    // This order must match entries 1 to 15 of COLUMNS and the constructor order in readSite. The
    // site's own latitude and longitude are stored as text here, unlike the REAL geofence values.
    final String[] _texts = {value.getName(), value.getPhone(), value.getStreetAddress(), value.getFullAddress(), value.getLocality(), value.getRegion(), value.getCountry(), value.getPostalCode(), value.getLatitude(), value.getLongitude(), value.getCoverPhotoUrl(), value.getIconUrl(), value.getInstructions(), value.getDescription(), value.getPartnerIdentifier()};
    for (int _i = 0; _i < _texts.length; _i++) {
      OrderDao_Impl.bindText(stmt, first + 1 + _i, _texts[_i]);
    }
    final CircularRegion _tmpGeofence = value.getGeofence();
    if (_tmpGeofence != null) {
      stmt.bindDouble(first + 16, _tmpGeofence.getLatitude());
      stmt.bindDouble(first + 17, _tmpGeofence.getLongitude());
      stmt.bindDouble(first + 18, _tmpGeofence.getRadius());
    } else {
      stmt.bindNull(first + 16);
      stmt.bindNull(first + 17);
      stmt.bindNull(first + 18);
    }
  }

  // Column names without a prefix, indexed as readSite expects: 0 is id, 1 to 15 are the text
  // fields and 16 to 18 are the geofence.
  private static final String[] COLUMNS = {"id", "name", "phone", "streetAddress", "fullAddress", "locality", "region", "country", "postalCode", "latitude", "longitude", "coverPhotoUrl", "iconUrl", "instructions", "description", "partnerIdentifier", "geofence_latitude", "geofence_longitude", "geofence_radius"};

  // Reads the site columns named with the given prefix; null when every one of them is NULL.
  static Site readSite(Cursor _cursor, String prefix) {
    final int[] _index = new int[COLUMNS.length];
    boolean _allNull = true;
    // Every index is looked up before any value is read, so a cursor that lacks one prefixed
    // column throws even when the whole site is NULL.
    for (int _i = 0; _i < COLUMNS.length; _i++) {
      _index[_i] = OrderDao_Impl.column(_cursor, prefix + COLUMNS[_i]);
      _allNull = _allNull && _cursor.isNull(_index[_i]);
    }
    // On a sites row this cannot happen, because id is NOT NULL there; in orders, a row stored
    // without a site has all 19 columns NULL.
    if (_allNull) {
      return null;
    }
    final String[] _texts = new String[15];
    for (int _i = 0; _i < 15; _i++) {
      // _texts[i] comes from COLUMNS entry i + 1, which skips id at position 0.
      _texts[_i] = _cursor.getString(_index[_i + 1]);
    }
    final CircularRegion _tmpGeofence;
    // A geofence is built when any of its three columns is set, and the radius is read back as a
    // float.
    if (!(_cursor.isNull(_index[16]) && _cursor.isNull(_index[17]) && _cursor.isNull(_index[18]))) {
      _tmpGeofence = new CircularRegion(_cursor.getDouble(_index[16]), _cursor.getDouble(_index[17]), _cursor.getFloat(_index[18]));
    } else {
      _tmpGeofence = null;
    }
    // The constructor takes id, then the 15 texts in bindSite order, then the geofence.
    return new Site(_cursor.getInt(_index[0]), _texts[0], _texts[1], _texts[2], _texts[3], _texts[4], _texts[5], _texts[6], _texts[7], _texts[8], _texts[9], _texts[10], _texts[11], _texts[12], _texts[13], _texts[14], _tmpGeofence);
  }

  @Override
  public void insertAll(Site... sites) {
    __db.assertNotSuspendingTransaction();
    // All sites go in one transaction, so a failure rolls back the whole batch; a site whose id
    // already exists replaces the stored row.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSite.insert(sites);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally, after
    // endTransaction.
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
  public List<Site> all() {
    // Released in finally, after readSites has closed its cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sites", 0);
    __db.assertNotSuspendingTransaction();
    try {
      return readSites(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Site>> allLiveData() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sites", 0);
    // readSites is re-run whenever the sites table is invalidated. The same statement serves every
    // run and is released only in finalize.
    return __db.getInvalidationTracker().createLiveData(new String[]{"sites"}, false, new Callable<List<Site>>() {
      @Override
      public List<Site> call() throws Exception {
        return readSites(_statement);
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  private List<Site> readSites(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final List<Site> _result = new ArrayList<Site>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // The empty prefix reads the plain column names of the sites table.
        _result.add(readSite(_cursor, ""));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
