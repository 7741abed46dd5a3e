/*
 * Provides the concrete Room database behind MainDatabase. It tells Room how to create, drop, open
 * and validate the three tables at schema version 3, which tables to watch for changes, and how to
 * empty them. It also hands out one lazily created DAO of each kind. Room calls createOpenHelper
 * when the database is built. The returned helper runs createAllTables on a new file, runs
 * migrations wrapped by onPreMigrate and onPostMigrate on an older one, uses onValidateSchema to
 * check the result, and calls onOpen whenever a connection opens. onOpen stores that connection
 * and starts the invalidation tracker that createInvalidationTracker describes.
 */
package com.solvavan.superrecorder.helper;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solvavan.superrecorder.dao.SpeechOnlineHistoryDao;
import com.solvavan.superrecorder.dao.SpeechOnlineHistoryDao_Impl;
import com.solvavan.superrecorder.dao.SpeechRecognitionConsumptionDao;
import com.solvavan.superrecorder.dao.SpeechRecognitionConsumptionDao_Impl;
import com.solvavan.superrecorder.dao.SpeechRecognitionHistoryDao;
import com.solvavan.superrecorder.dao.SpeechRecognitionHistoryDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class MainDatabase_Impl extends MainDatabase {
  /**
   * Each DAO field is volatile, so the unlocked null check in its getter sees a fully built object
   * even when another thread created it.
   */
  public volatile SpeechRecognitionConsumptionDao _speechRecognitionConsumptionDao;

  public volatile SpeechRecognitionHistoryDao _speechRecognitionHistoryDao;

  public volatile SpeechOnlineHistoryDao _speechOnlineHistoryDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The version number passed here must match the migrations' target version of 3; the tables
    // created below must match the validation in onValidateSchema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS leaves tables already in the file untouched. The consumption table keys on
        // TEXT without autoincrement, while the other two use INTEGER AUTOINCREMENT ids.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `speech_recognition_consumption` (`id` TEXT NOT NULL, `oid` TEXT, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `total` INTEGER NOT NULL, `consumption` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `speech_recognition_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `oid` TEXT, `start` INTEGER NOT NULL, `duration` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `soh` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `open_id` TEXT, `order_id` TEXT, `device_id` TEXT, `consume_id` TEXT, `pack_id` TEXT, `status` INTEGER NOT NULL, `file_record` INTEGER NOT NULL DEFAULT 0, `start` INTEGER NOT NULL, `duration` INTEGER NOT NULL)");
        // The fixed row id keeps room_master_table at a single row, which is replaced on a rerun
        // rather than duplicated. The stored hash must equal the first hash string passed to
        // RoomOpenHelper.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5e77d741edcced10aa908523701aa6c5')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the three entity tables are dropped; room_master_table is left in place. Registered
        // callbacks are then told a destructive migration happened.
        _db.execSQL("DROP TABLE IF EXISTS `speech_recognition_consumption`");
        _db.execSQL("DROP TABLE IF EXISTS `speech_recognition_history`");
        _db.execSQL("DROP TABLE IF EXISTS `soh`");
        // Callbacks are optional, so each callback loop is guarded by a null check.
        if (MainDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MainDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MainDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (MainDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MainDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MainDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        final MainDatabase_Impl _database = MainDatabase_Impl.this;
        // mDatabase must be set before internalInitInvalidationTracker so the tracker works on
        // this connection. User onOpen callbacks run last, after tracking is ready.
        _database.mDatabase = _db;
        _database.internalInitInvalidationTracker(_db);
        if (MainDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = MainDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            MainDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Runs before any migration step and clears FTS sync triggers from the file before the
        // tables are altered.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsSpeechRecognitionConsumption = new HashMap<String, TableInfo.Column>(6);
        // Each Column gives the name, declared type, not-null flag, primary key position (1 for
        // the key, 0 otherwise), default value and origin.
        _columnsSpeechRecognitionConsumption.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpeechRecognitionConsumption.put("oid", new TableInfo.Column("oid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpeechRecognitionConsumption.put("start", new TableInfo.Column("start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpeechRecognitionConsumption.put("end", new TableInfo.Column("end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpeechRecognitionConsumption.put("total", new TableInfo.Column("total", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpeechRecognitionConsumption.put("consumption", new TableInfo.Column("consumption", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpeechRecognitionConsumption = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpeechRecognitionConsumption = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpeechRecognitionConsumption = new TableInfo("speech_recognition_consumption", _columnsSpeechRecognitionConsumption, _foreignKeysSpeechRecognitionConsumption, _indicesSpeechRecognitionConsumption);
        // TableInfo.read describes the table as it actually exists in the file. equals compares
        // columns, foreign keys and indices. On a mismatch, a failed result carrying both
        // descriptions is returned instead of throwing.
        final TableInfo _existingSpeechRecognitionConsumption = TableInfo.read(_db, "speech_recognition_consumption");
        // Tables are checked in order and the first mismatch returns at once, so one report names
        // only one table.
        if (! _infoSpeechRecognitionConsumption.equals(_existingSpeechRecognitionConsumption)) {
          return new RoomOpenHelper.ValidationResult(false, "speech_recognition_consumption(com.solvavan.superrecorder.dao.data.SpeechRecognitionConsumption).\n"
                  + " Expected:\n" + _infoSpeechRecognitionConsumption + "\n"
                  + " Found:\n" + _existingSpeechRecognitionConsumption);
        }
        final HashMap<String, TableInfo.Column> _columnsSpeechRecognitionHistory = new HashMap<String, TableInfo.Column>(4);
        _columnsSpeechRecognitionHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpeechRecognitionHistory.put("oid", new TableInfo.Column("oid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpeechRecognitionHistory.put("start", new TableInfo.Column("start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSpeechRecognitionHistory.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSpeechRecognitionHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSpeechRecognitionHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSpeechRecognitionHistory = new TableInfo("speech_recognition_history", _columnsSpeechRecognitionHistory, _foreignKeysSpeechRecognitionHistory, _indicesSpeechRecognitionHistory);
        final TableInfo _existingSpeechRecognitionHistory = TableInfo.read(_db, "speech_recognition_history");
        if (! _infoSpeechRecognitionHistory.equals(_existingSpeechRecognitionHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "speech_recognition_history(com.solvavan.superrecorder.dao.data.SpeechRecognitionHistory).\n"
                  + " Expected:\n" + _infoSpeechRecognitionHistory + "\n"
                  + " Found:\n" + _existingSpeechRecognitionHistory);
        }
        final HashMap<String, TableInfo.Column> _columnsSoh = new HashMap<String, TableInfo.Column>(10);
        _columnsSoh.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSoh.put("open_id", new TableInfo.Column("open_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSoh.put("order_id", new TableInfo.Column("order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSoh.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSoh.put("consume_id", new TableInfo.Column("consume_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSoh.put("pack_id", new TableInfo.Column("pack_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSoh.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // file_record is the only column with a default. Its "0" must match DEFAULT 0 in
        // createAllTables, or every existing file fails validation.
        _columnsSoh.put("file_record", new TableInfo.Column("file_record", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsSoh.put("start", new TableInfo.Column("start", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSoh.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSoh = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSoh = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSoh = new TableInfo("soh", _columnsSoh, _foreignKeysSoh, _indicesSoh);
        final TableInfo _existingSoh = TableInfo.read(_db, "soh");
        if (! _infoSoh.equals(_existingSoh)) {
          return new RoomOpenHelper.ValidationResult(false, "soh(com.solvavan.superrecorder.dao.data.SpeechOnlineHistory).\n"
                  + " Expected:\n" + _infoSoh + "\n"
                  + " Found:\n" + _existingSoh);
        }
        // Reaching here means all three tables matched.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5e77d741edcced10aa908523701aa6c5", "f8a42a601d4ef73783b4e1d6e1184559");
    final Context _context = config.context;
    final String _name = config.name;
    // A missing context fails early with IllegalArgumentException, because the SQLite helper
    // configuration cannot be built without one.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_context).name(_name).callback(_openCallback).build();
    // The factory from the configuration chooses the concrete SQLite helper; this method only
    // passes in the name and the callback.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so both maps are empty and only the three named tables
    // are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "speech_recognition_consumption","speech_recognition_history","soh");
  }

  @Override
  public void clearAllTables() {
    // This does blocking writes and rejects calls made on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // All three deletes share one transaction, so either every table is emptied or none is.
      _db.execSQL("DELETE FROM `speech_recognition_consumption`");
      _db.execSQL("DELETE FROM `speech_recognition_history`");
      _db.execSQL("DELETE FROM `soh`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves pending changes into the main
      // file. VACUUM, which SQLite refuses inside a transaction, runs only when no outer
      // transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SpeechRecognitionConsumptionDao speechRecognitionConsumptionDao() {
    // The fast path reads the volatile field without locking. The second check inside
    // synchronized(this) stops two threads from both creating a DAO, so this getter always returns
    // the same instance.
    if (_speechRecognitionConsumptionDao != null) {
      return _speechRecognitionConsumptionDao;
    } else {
      synchronized(this) {
        if(_speechRecognitionConsumptionDao == null) {
          _speechRecognitionConsumptionDao = new SpeechRecognitionConsumptionDao_Impl(this);
        }
        return _speechRecognitionConsumptionDao;
      }
    }
  }

  @Override
  public SpeechRecognitionHistoryDao speechRecognitionHistoryDao() {
    // Same double-checked creation as the consumption DAO, guarded by the same monitor.
    if (_speechRecognitionHistoryDao != null) {
      return _speechRecognitionHistoryDao;
    } else {
      synchronized(this) {
        if(_speechRecognitionHistoryDao == null) {
          _speechRecognitionHistoryDao = new SpeechRecognitionHistoryDao_Impl(this);
        }
        return _speechRecognitionHistoryDao;
      }
    }
  }

  @Override
  public SpeechOnlineHistoryDao speechOnlineHistoryDao() {
    // Same double-checked creation, again locking on this database object.
    if (_speechOnlineHistoryDao != null) {
      return _speechOnlineHistoryDao;
    } else {
      synchronized(this) {
        if(_speechOnlineHistoryDao == null) {
          _speechOnlineHistoryDao = new SpeechOnlineHistoryDao_Impl(this);
        }
        return _speechOnlineHistoryDao;
      }
    }
  }
}
