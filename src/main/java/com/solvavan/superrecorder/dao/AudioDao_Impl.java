/*
 * Implements AudioDao on a Room database. The constructor builds one insert, one delete and one
 * update statement adapter from the shared database, and the methods run them, or hand-built SQL,
 * inside transactions. Each write begins a transaction, marks it successful only after the
 * statement returns, and ends it in finally, so an exception rolls the change back. getAll reads
 * through a pooled RoomSQLiteQuery and a Cursor, and releases both in finally. The column order in
 * each SQL string, the 1-based bind indexes and the cursor column names must all agree, so
 * changing one means changing the others.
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

import com.solvavan.superrecorder.dao.data.Audio;

import java.util.ArrayList;
import java.util.List;

/**
 * 录音文件数据库操作接口类
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AudioDao_Impl implements AudioDao {
  // Database that every adapter, statement and transaction in this class runs against.
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<Audio> __insertionAdapterOfAudio;

  public final EntityDeletionOrUpdateAdapter<Audio> __deletionAdapterOfAudio;

  public final EntityDeletionOrUpdateAdapter<Audio> __updateAdapterOfAudio;

  public AudioDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAudio = new EntityInsertionAdapter<Audio>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets SQLite generate the key; any other
        // id is inserted as given. OR ABORT makes a row that breaks a constraint, such as a reused
        // id, fail with an exception instead of overwriting anything.
        return "INSERT OR ABORT INTO `Audio` (`id`,`path`,`duration`,`fromFlag`,`info`,`infoVersion`,`tags`,`createTime`,`textPath`,`state`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Audio value) {
        // Indexes follow the column list: 1 is id, 2 is path, and so on up to 10 for state. Null
        // strings are bound as SQL NULL.
        stmt.bindLong(1, value.getId());
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        stmt.bindLong(3, value.getDuration());
        stmt.bindLong(4, value.getFromFlag());
        if (value.getInfo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getInfo());
        }
        stmt.bindLong(6, value.getInfoVersion());
        if (value.getTags() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTags());
        }
        stmt.bindLong(8, value.getCreateTime());
        if (value.getTextPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTextPath());
        }
        stmt.bindLong(10, value.getState());
      }
    };
    this.__deletionAdapterOfAudio = new EntityDeletionOrUpdateAdapter<Audio>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so the other fields of the passed Audio do not matter.
        return "DELETE FROM `Audio` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Audio value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfAudio = new EntityDeletionOrUpdateAdapter<Audio>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten from the object, and the row is found by its id; an Audio
        // whose id is not in the table changes nothing.
        return "UPDATE OR ABORT `Audio` SET `id` = ?,`path` = ?,`duration` = ?,`fromFlag` = ?,`info` = ?,`infoVersion` = ?,`tags` = ?,`createTime` = ?,`textPath` = ?,`state` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Audio value) {
        stmt.bindLong(1, value.getId());
        if (value.getPath() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPath());
        }
        stmt.bindLong(3, value.getDuration());
        stmt.bindLong(4, value.getFromFlag());
        if (value.getInfo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getInfo());
        }
        stmt.bindLong(6, value.getInfoVersion());
        if (value.getTags() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTags());
        }
        stmt.bindLong(8, value.getCreateTime());
        if (value.getTextPath() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getTextPath());
        }
        stmt.bindLong(10, value.getState());
        // Parameter 11 is the WHERE id; because SET binds the same value, the key stays unchanged.
        stmt.bindLong(11, value.getId());
      }
    };
  }

  // Returns the row id of the inserted row, which for an id of 0 is the key SQLite generated.
  @Override
  public long insert(Audio audio) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAudio.insertAndReturnId(audio);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // The count of deleted rows from handle is discarded, so deleting a row that is already gone is
  // silent.
  @Override
  public void delete(Audio audio) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAudio.handle(audio);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Builds one statement with a placeholder per id: ids {4, 7, 9} give DELETE FROM audio WHERE id
  // IN (?,?,?), with 4, 7 and 9 bound at positions 1 to 3. An empty array gives IN (), which
  // SQLite accepts and which matches no rows. The lower-case table name still reaches the Audio
  // table because SQLite table names are case-insensitive.
  @Override
  public void delete(long... audios) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM audio WHERE id IN (");
    final int _inputSize = audios.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (long _item : audios) {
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

  @Override
  public void update(Audio audio) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfAudio.handle(audio);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Lists all rows, highest id first; an empty table gives an empty list, not null.
  @Override
  public List<Audio> getAll() {
    final String _sql = "SELECT * FROM audio ORDER BY id DESC";
    // Borrows a pooled query with zero arguments; release in finally returns it to the pool after
    // the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are resolved by name once, before the loop, and a missing column throws
      // rather than letting the loop read the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfFromFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "fromFlag");
      final int _cursorIndexOfInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "info");
      final int _cursorIndexOfInfoVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "infoVersion");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfTextPath = CursorUtil.getColumnIndexOrThrow(_cursor, "textPath");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final List<Audio> _result = new ArrayList<Audio>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Audio _item;
        // Audio is created empty and filled by setters; getString yields null for a NULL text
        // column.
        _item = new Audio();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpFromFlag;
        _tmpFromFlag = _cursor.getInt(_cursorIndexOfFromFlag);
        _item.setFromFlag(_tmpFromFlag);
        final String _tmpInfo;
        _tmpInfo = _cursor.getString(_cursorIndexOfInfo);
        _item.setInfo(_tmpInfo);
        final int _tmpInfoVersion;
        _tmpInfoVersion = _cursor.getInt(_cursorIndexOfInfoVersion);
        _item.setInfoVersion(_tmpInfoVersion);
        final String _tmpTags;
        _tmpTags = _cursor.getString(_cursorIndexOfTags);
        _item.setTags(_tmpTags);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final String _tmpTextPath;
        _tmpTextPath = _cursor.getString(_cursorIndexOfTextPath);
        _item.setTextPath(_tmpTextPath);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item.setState(_tmpState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
