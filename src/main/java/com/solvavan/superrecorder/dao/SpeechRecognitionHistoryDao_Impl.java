/*
 * Implements the speech recognition history DAO on top of a RoomDatabase. A prepared insertion
 * adapter writes rows into speech_recognition_history, and three queries read every row for one
 * oid, read the row with the highest id, or delete rows by a list of ids. Each method first
 * asserts it is not running inside a suspending transaction. Writes run between beginTransaction
 * and endTransaction, so a thrown exception rolls them back. Reads close their cursor and release
 * the pooled query in finally blocks, and map rows to SpeechRecognitionHistory through column
 * indices looked up by name once per query.
 */
package com.solvavan.superrecorder.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.room.util.CursorUtil;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.StringUtil;

import com.solvavan.superrecorder.dao.data.SpeechRecognitionHistory;

import java.util.ArrayList;
import java.util.List;

public final class SpeechRecognitionHistoryDao_Impl extends SpeechRecognitionHistoryDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<SpeechRecognitionHistory> __insertionAdapterOfSpeechRecognitionHistory;

  public SpeechRecognitionHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpeechRecognitionHistory = new EntityInsertionAdapter<SpeechRecognitionHistory>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next autoincrement id. A
        // non-zero id together with OR REPLACE overwrites the row that already has that id. For
        // example, an entity with id 0 gets a fresh id, while one with id 7 replaces row 7.
        return "INSERT OR REPLACE INTO `speech_recognition_history` (`id`,`oid`,`start`,`duration`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpeechRecognitionHistory value) {
        // Parameter positions are 1-based and follow the INSERT's column order: id, oid, start,
        // duration.
        stmt.bindLong(1, value.getId());
        if (value.getOid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOid());
        }
        stmt.bindLong(3, value.getStart());
        stmt.bindLong(4, value.getDuration());
      }
    };
  }

  @Override
  public void insert(SpeechRecognitionHistory history) {
    // endTransaction in the finally block rolls the insert back unless setTransactionSuccessful
    // was reached.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSpeechRecognitionHistory.insert(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SpeechRecognitionHistory> findAll(String oid) {
    final String _sql = "SELECT * from speech_recognition_history WHERE oid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null oid is bound as NULL, and `oid=?` never matches NULL in SQL, so the result is an
    // empty list rather than the rows whose oid is NULL.
    if (oid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, oid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOid = CursorUtil.getColumnIndexOrThrow(_cursor, "oid");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      // The list is presized to the row count, and no matching rows yields an empty list, never
      // null.
      final List<SpeechRecognitionHistory> _result = new ArrayList<SpeechRecognitionHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SpeechRecognitionHistory _item;
        _item = new SpeechRecognitionHistory();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpOid;
        _tmpOid = _cursor.getString(_cursorIndexOfOid);
        _item.setOid(_tmpOid);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _item.setStart(_tmpStart);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SpeechRecognitionHistory findLast() {
    // Descending id order with LIMIT 1 selects the single row with the largest id.
    final String _sql = "SELECT * from speech_recognition_history ORDER BY id DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOid = CursorUtil.getColumnIndexOrThrow(_cursor, "oid");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final SpeechRecognitionHistory _result;
      if(_cursor.moveToFirst()) {
        _result = new SpeechRecognitionHistory();
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpOid;
        _tmpOid = _cursor.getString(_cursorIndexOfOid);
        _result.setOid(_tmpOid);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _result.setStart(_tmpStart);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _result.setDuration(_tmpDuration);
      } else {
        // An empty table gives null, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void delete(Integer... ids) {
    __db.assertNotSuspendingTransaction();
    // The IN list gets one placeholder per id and is compiled on each call. For example, three ids
    // produce `IN (?,?,?)`, and an empty array produces an empty list that deletes nothing.
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM speech_recognition_history WHERE id IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (Integer _item : ids) {
      // A null element is bound as NULL, which equals no id, so it removes nothing.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item.intValue());
      }
      _argIndex ++;
    }
    // Only execution runs in the transaction; compiling and binding happen beforehand.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
