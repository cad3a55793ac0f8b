/*
 * Room's implementation of AppDatabase. It opens the database file through the configured open
 * helper factory, creates the four tables when the file is first created, and registers them with
 * the invalidation tracker behind each DAO's LiveData. Each DAO is created lazily, once per
 * database, and runs its transactions on this database. clearAllTables empties every table in one
 * transaction and then checkpoints and vacuums the file.
 */
package com.radiusnetworks.flybuy.sdk.data.room.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.radiusnetworks.flybuy.sdk.data.room.dao.BeaconRegionDao;
import com.radiusnetworks.flybuy.sdk.data.room.dao.BeaconRegionDao_Impl;
import com.radiusnetworks.flybuy.sdk.data.room.dao.CustomerDao;
import com.radiusnetworks.flybuy.sdk.data.room.dao.CustomerDao_Impl;
import com.radiusnetworks.flybuy.sdk.data.room.dao.OrderDao;
import com.radiusnetworks.flybuy.sdk.data.room.dao.OrderDao_Impl;
import com.radiusnetworks.flybuy.sdk.data.room.dao.SiteDao;
import com.radiusnetworks.flybuy.sdk.data.room.dao.SiteDao_Impl;

import java.util.HashMap;

/**
 * The database Room builds for AppDatabase: it creates the four tables and hands out one instance
 * of each DAO.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Passed to RoomOpenHelper as both the identity hash and the legacy hash.
  private static final String IDENTITY_HASH = "f1b7e0c2a9d84e65b3c1d7a2e4f60917";

  // The table names used for dropping, clearing and change tracking; any new entity table has to
  // be added here too.
  private static final String[] TABLES = {"orders", "sites", "beacon_regions", "customers"};

  // The DAO fields are volatile so that the unsynchronized first check in each getter sees a fully
  // built DAO.
  private volatile CustomerDao _customerDao;

  private volatile SiteDao _siteDao;

  private volatile OrderDao _orderDao;

  private volatile BeaconRegionDao _beaconRegionDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) carries the schema version, which matches version = 1 on AppDatabase.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns appear in the order OrderDao_Impl binds them, and the pickup window, site_ and
        // customer_ columns are nullable. id, partnerIdentifier and the four flags are NOT NULL,
        // so an order with a null partnerIdentifier fails on insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `orders` (`id` INTEGER NOT NULL, `type` TEXT, `createdAt` TEXT, `arrivedAt` TEXT, `updatedAt` TEXT, `redeemedAt` TEXT, `customerState` INTEGER, `orderState` INTEGER, `etaAt` TEXT, `displayName` TEXT, `displayDetail` TEXT, `partnerIdentifier` TEXT NOT NULL, `redemptionCode` TEXT, `customerId` TEXT, `pickupType` TEXT, `customerRatingValue` INTEGER, `customerRatingComments` TEXT, `pushToken` TEXT, `alwaysShowVehicleInfoFields` INTEGER NOT NULL, `customerNameEditingEnabled` INTEGER NOT NULL, `pickupTypeSelectionEnabled` INTEGER NOT NULL, `requireVehicleInfoIfVisible` INTEGER NOT NULL, `curbsideLocalizedString` TEXT, `pickupLocalizedString` TEXT, `pickup_window_start` TEXT, `pickup_window_end` TEXT, `site_id` INTEGER, `site_name` TEXT, `site_phone` TEXT, `site_streetAddress` TEXT, `site_fullAddress` TEXT, `site_locality` TEXT, `site_region` TEXT, `site_country` TEXT, `site_postalCode` TEXT, `site_latitude` TEXT, `site_longitude` TEXT, `site_coverPhotoUrl` TEXT, `site_iconUrl` TEXT, `site_instructions` TEXT, `site_description` TEXT, `site_partnerIdentifier` TEXT, `site_geofence_latitude` REAL, `site_geofence_longitude` REAL, `site_geofence_radius` REAL, `customer_name` TEXT, `customer_phone` TEXT, `customer_carType` TEXT, `customer_carColor` TEXT, `customer_licensePlate` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sites` (`id` INTEGER NOT NULL, `name` TEXT, `phone` TEXT, `streetAddress` TEXT, `fullAddress` TEXT, `locality` TEXT, `region` TEXT, `country` TEXT, `postalCode` TEXT, `latitude` TEXT, `longitude` TEXT, `coverPhotoUrl` TEXT, `iconUrl` TEXT, `instructions` TEXT, `description` TEXT, `partnerIdentifier` TEXT, `geofence_latitude` REAL, `geofence_longitude` REAL, `geofence_radius` REAL, PRIMARY KEY(`id`))");
        // beacon_regions is the only table whose id the database assigns, through AUTOINCREMENT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `beacon_regions` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `uuid` TEXT NOT NULL, `major` INTEGER, `minor` INTEGER, `order_id` INTEGER NOT NULL)");
        // A customer row requires name, carType, carColor and licensePlate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `customers` (`id` INTEGER NOT NULL, `token` TEXT, `email` TEXT, `name` TEXT NOT NULL, `phone` TEXT, `carType` TEXT NOT NULL, `carColor` TEXT NOT NULL, `licensePlate` TEXT NOT NULL, PRIMARY KEY(`id`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops each of the four tables, then tells the registered callbacks that a destructive
        // migration took place.
        for (String _table : TABLES) {
          _db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is set and the tracker initialized before the callbacks run, so they find
        // this instance already open.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (RoomDatabase.Callback _callback : mCallbacks) {
            _callback.onOpen(_db);
          }
        }
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Reports the schema as valid without comparing it to the tables on disk.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration chooses the concrete SQLite helper, and the file name
    // comes from the builder.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow tables or views are registered. The DAOs pass orders and sites to createLiveData,
    // and both are listed in TABLES.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, java.util.Set<String>>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four DELETEs commit together or not at all.
      super.beginTransaction();
      for (String _table : TABLES) {
        _db.execSQL("DELETE FROM `" + _table + "`");
      }
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction, a full WAL checkpoint writes the changes into the main file. VACUUM
      // is skipped while an outer transaction is still open, because SQLite does not allow VACUUM
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CustomerDao customerDao() {
    // The fast path skips the lock once the DAO exists, and the second check inside the lock stops
    // two threads from building two DAOs; the other three getters work the same way.
    if (_customerDao != null) {
      return _customerDao;
    }
    synchronized (this) {
      if (_customerDao == null) {
        _customerDao = new CustomerDao_Impl(this);
      }
      return _customerDao;
    }
  }

  @Override
  public SiteDao siteDao() {
    if (_siteDao != null) {
      return _siteDao;
    }
    synchronized (this) {
      if (_siteDao == null) {
        _siteDao = new SiteDao_Impl(this);
      }
      return _siteDao;
    }
  }

  @Override
  public OrderDao orderDao() {
    if (_orderDao != null) {
      return _orderDao;
    }
    synchronized (this) {
      if (_orderDao == null) {
        _orderDao = new OrderDao_Impl(this);
      }
      return _orderDao;
    }
  }

  @Override
  public BeaconRegionDao beaconRegionDao() {
    if (_beaconRegionDao != null) {
      return _beaconRegionDao;
    }
    synchronized (this) {
      if (_beaconRegionDao == null) {
        _beaconRegionDao = new BeaconRegionDao_Impl(this);
      }
      return _beaconRegionDao;
    }
  }
}
