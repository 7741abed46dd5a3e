/*
 * Maps RecognizerMode objects to the RecognizerMode table through Room. Three adapters built in
 * the constructor handle insert, delete by id and full-row update. Each is run by a method that
 * wraps it in a transaction, committed only when setTransactionSuccessful is reached.
 * delete(long...) assembles its own IN statement, and getAll reads rows through a pooled query and
 * cursor released in finally. Rows are rebuilt with the seven-argument constructor and id is set
 * afterwards, so the argument order there must follow the constructor, not the column list.
 */
package com.solvavan.superrecorder.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.room.util.CursorUtil;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solvavan.superrecorder.dao.data.RecognizerMode;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecognizerModeDao_Impl implements RecognizerModeDao {
  // Shared database used to compile statements and to run every transaction below.
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<RecognizerMode> __insertionAdapterOfRecognizerMode;

  public final EntityDeletionOrUpdateAdapter<RecognizerMode> __deletionAdapterOfRecognizerMode;

  public final EntityDeletionOrUpdateAdapter<RecognizerMode> __updateAdapterOfRecognizerMode;

  public RecognizerModeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecognizerMode = new EntityInsertionAdapter<RecognizerMode>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL through nullif, so SQLite generates the key; OR ABORT turns a
        // constraint clash, such as an existing id, into an exception.
        return "INSERT OR ABORT INTO `RecognizerMode` (`id`,`modeId`,`path`,`title`,`versionCode`,`versionName`,`totalSize`,`state`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecognizerMode value) {
        // Binding order follows the column list: id, modeId, path, title, versionCode,
        // versionName, totalSize, state. Null strings go in as SQL NULL.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getModeId());
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        stmt.bindLong(5, value.getVersionCode());
        if (value.getVersionName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVersionName());
        }
        stmt.bindLong(7, value.getTotalSize());
        stmt.bindLong(8, value.getState());
      }
    };
    this.__deletionAdapterOfRecognizerMode = new EntityDeletionOrUpdateAdapter<RecognizerMode>(__db) {
      @Override
      public String createQuery() {
        // Only the id of the given object is used to find the row.
        return "DELETE FROM `RecognizerMode` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecognizerMode value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfRecognizerMode = new EntityDeletionOrUpdateAdapter<RecognizerMode>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose id matches; if no row has that id, nothing
        // changes and no error is raised.
        return "UPDATE OR ABORT `RecognizerMode` SET `id` = ?,`modeId` = ?,`path` = ?,`title` = ?,`versionCode` = ?,`versionName` = ?,`totalSize` = ?,`state` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecognizerMode value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getModeId());
        if (value.getPath() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPath());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTitle());
        }
        stmt.bindLong(5, value.getVersionCode());
        if (value.getVersionName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getVersionName());
        }
        stmt.bindLong(7, value.getTotalSize());
        stmt.bindLong(8, value.getState());
        // The ninth parameter is the WHERE id, equal to the id written in SET.
        stmt.bindLong(9, value.getId());
      }
    };
  }

  // Returns the row id SQLite reports for the inserted row; a failed insert throws and the
  // transaction rolls back.
  @Override
  public long insert(RecognizerMode mode) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfRecognizerMode.insertAndReturnId(mode);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(RecognizerMode mode) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfRecognizerMode.handle(mode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Uses one placeholder per id: the ids {3, 8} produce DELETE FROM RecognizerMode WHERE id IN
  // (?,?), with 3 at position 1 and 8 at position 2. Ids with no row are simply skipped, and an
  // empty array deletes nothing.
  @Override
  public void delete(long... ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM RecognizerMode WHERE id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (long _item : ids) {
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Committed only if the adapter returns without throwing; the number of changed rows is not
  // reported to the caller.
  @Override
  public void update(RecognizerMode mode) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfRecognizerMode.handle(mode);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns rows highest id first, or an empty list when the table is empty.
  @Override
  public List<RecognizerMode> getAll() {
    final String _sql = "SELECT * FROM RecognizerMode ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false keeps the live cursor instead of a copied one, and null means no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up once by column name; a missing column throws
      // IllegalArgumentException.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfModeId = CursorUtil.getColumnIndexOrThrow(_cursor, "modeId");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfVersionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "versionCode");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "versionName");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final List<RecognizerMode> _result = new ArrayList<RecognizerMode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RecognizerMode _item;
        // Fields are read into locals first because the object is created by a constructor that
        // takes them all at once.
        final int _tmpModeId;
        _tmpModeId = _cursor.getInt(_cursorIndexOfModeId);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpVersionCode;
        _tmpVersionCode = _cursor.getInt(_cursorIndexOfVersionCode);
        final String _tmpVersionName;
        _tmpVersionName = _cursor.getString(_cursorIndexOfVersionName);
        final long _tmpTotalSize;
        _tmpTotalSize = _cursor.getLong(_cursorIndexOfTotalSize);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item = new RecognizerMode(_tmpModeId,_tmpPath,_tmpTitle,_tmpVersionCode,_tmpVersionName,_tmpTotalSize,_tmpState);
        // id is not a constructor argument, so it is set after construction.
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor closes first and then the query goes back to the pool; both steps run even if
      // reading throws.
      _cursor.close();
      _statement.release();
    }
  }
}
