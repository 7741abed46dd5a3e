/*
 * Builds the Room database for the app's two tables, Audio and RecognizerMode. createOpenHelper
 * wraps a RoomOpenHelper delegate that creates, drops, opens and validates the schema at version
 * 3, then hands it to the configured SQLite helper factory. On open, the delegate stores the
 * database and starts the invalidation tracker. createInvalidationTracker sets that tracker to
 * watch both tables, so observers hear about writes to either. DAO instances are created lazily,
 * once per database object, and clearAllTables empties both tables in one transaction before
 * compacting the file.
 */
package com.solvavan.superrecorder.helper;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.solvavan.superrecorder.dao.AudioDao;
import com.solvavan.superrecorder.dao.AudioDao_Impl;
import com.solvavan.superrecorder.dao.RecognizerModeDao;
import com.solvavan.superrecorder.dao.RecognizerModeDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class MyDatabase_Impl extends MyDatabase {
    /**
     * Cached DAO; volatile so the unlocked first read in audioDao sees an instance that another
     * thread finished publishing inside the lock.
     */
    public volatile AudioDao _audioDao;

    /**
     * Cached the same way as _audioDao and guarded by the same lock in recognizerModeDao.
     */
    public volatile RecognizerModeDao _recognizerModeDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The version 3 decides whether an existing file needs migrating. The first string after
        // the delegate must equal the identity value that createAllTables writes, since
        // RoomOpenHelper compares the stored row with it when opening an existing database.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column names, types, nullability and the state default of 0 must stay in step
                // with the TableInfo built in onValidateSchema, or validation fails on the next
                // open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Audio` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `duration` INTEGER NOT NULL, `fromFlag` INTEGER NOT NULL, `info` TEXT, `infoVersion` INTEGER NOT NULL, `tags` TEXT, `createTime` INTEGER NOT NULL, `textPath` TEXT, `state` INTEGER NOT NULL DEFAULT 0)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `RecognizerMode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `modeId` INTEGER NOT NULL, `path` TEXT, `title` TEXT, `versionCode` INTEGER NOT NULL, `versionName` TEXT, `totalSize` INTEGER NOT NULL, `state` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the schema identity; INSERT OR REPLACE keeps a single row even when
                // the tables are created again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4d4e403a519d4f422d85935d7936cd32')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Both tables are dropped before any callback hears onDestructiveMigration, so a
                // callback sees the database without Audio and RecognizerMode and with all their
                // rows gone.
                _db.execSQL("DROP TABLE IF EXISTS `Audio`");
                _db.execSQL("DROP TABLE IF EXISTS `RecognizerMode`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                // Notifies each registered callback in list order; the null check covers a
                // database built without callbacks.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database must be stored before the invalidation tracker and the user callbacks run,
                // since both may issue queries through it.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Drops any FTS sync triggers before migration steps run.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Expected shape of Audio: each Column gives the name, type affinity, NOT NULL
                // flag, primary-key position (1 for id, 0 otherwise) and default value; the map
                // size of 10 matches the ten columns.
                final HashMap<String, TableInfo.Column> _columnsAudio = new HashMap<String, TableInfo.Column>(10);
                _columnsAudio.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAudio.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAudio.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAudio.put("fromFlag", new TableInfo.Column("fromFlag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAudio.put("info", new TableInfo.Column("info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAudio.put("infoVersion", new TableInfo.Column("infoVersion", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAudio.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAudio.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsAudio.put("textPath", new TableInfo.Column("textPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // The default "0" must match DEFAULT 0 in the CREATE statement; a differing
                // default makes the comparison below fail.
                _columnsAudio.put("state", new TableInfo.Column("state", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysAudio = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesAudio = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoAudio = new TableInfo("Audio", _columnsAudio, _foreignKeysAudio, _indicesAudio);
                // Reads the live table definition from the file. equals compares columns, foreign
                // keys and indices, so any drift from the expected shape, including a missing
                // table, returns a failed result that shows both the expected and the found
                // definitions.
                final TableInfo _existingAudio = TableInfo.read(_db, "Audio");
                if (! _infoAudio.equals(_existingAudio)) {
                    return new RoomOpenHelper.ValidationResult(false, "Audio(com.solvavan.superrecorder.dao.data.Audio).\n"
                            + " Expected:\n" + _infoAudio + "\n"
                            + " Found:\n" + _existingAudio);
                }
                // Same check for RecognizerMode; its state column has no default, unlike the one
                // in Audio.
                final HashMap<String, TableInfo.Column> _columnsRecognizerMode = new HashMap<String, TableInfo.Column>(8);
                _columnsRecognizerMode.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecognizerMode.put("modeId", new TableInfo.Column("modeId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecognizerMode.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecognizerMode.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecognizerMode.put("versionCode", new TableInfo.Column("versionCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecognizerMode.put("versionName", new TableInfo.Column("versionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecognizerMode.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsRecognizerMode.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysRecognizerMode = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesRecognizerMode = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoRecognizerMode = new TableInfo("RecognizerMode", _columnsRecognizerMode, _foreignKeysRecognizerMode, _indicesRecognizerMode);
                final TableInfo _existingRecognizerMode = TableInfo.read(_db, "RecognizerMode");
                if (! _infoRecognizerMode.equals(_existingRecognizerMode)) {
                    return new RoomOpenHelper.ValidationResult(false, "RecognizerMode(com.solvavan.superrecorder.dao.data.RecognizerMode).\n"
                            + " Expected:\n" + _infoRecognizerMode + "\n"
                            + " Found:\n" + _existingRecognizerMode);
                }
                // Reached only when both tables match.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "4d4e403a519d4f422d85935d7936cd32", "41189e13204606459ecc0c6ae7d3a7d7");
        // The file name comes from the Room configuration, and the RoomOpenHelper above is
        // attached as the callback, so the factory's helper drives create, upgrade and open
        // through it.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables or views, so both maps stay empty and only the two named
        // tables are watched.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Audio","RecognizerMode");
    }

    @Override
    public void clearAllTables() {
        // Fails fast on the main thread, because the deletes and VACUUM below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction: if either statement throws,
            // setTransactionSuccessful is never reached and endTransaction rolls back both.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Audio`");
            _db.execSQL("DELETE FROM `RecognizerMode`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run after endTransaction, on failure as well, so freed
            // pages are written back and the file can shrink. VACUUM is skipped while an outer
            // transaction is still open, because SQLite refuses to vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public AudioDao audioDao() {
        // Double-checked locking: the common path returns the cached DAO without locking, and the
        // second null check inside the lock keeps two racing threads from each creating one.
        if (_audioDao != null) {
            return _audioDao;
        } else {
            synchronized(this) {
                if(_audioDao == null) {
                    _audioDao = new AudioDao_Impl(this);
                }
                return _audioDao;
            }
        }
    }

    @Override
    public RecognizerModeDao recognizerModeDao() {
        // Same lazy, single-instance pattern as audioDao, locking on the database object.
        if (_recognizerModeDao != null) {
            return _recognizerModeDao;
        } else {
            synchronized(this) {
                if(_recognizerModeDao == null) {
                    _recognizerModeDao = new RecognizerModeDao_Impl(this);
                }
                return _recognizerModeDao;
            }
        }
    }
}
