/*
 * Writes and queries speech_recognition_consumption rows through Room. insert stores any number of
 * records in one transaction, and findAll returns the rows whose oid equals the argument.
 * Insertion uses one prebuilt adapter from the constructor, while findAll binds its single
 * parameter into a pooled query and rebuilds each row from the cursor.
 */
package com.solvavan.superrecorder.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import androidx.room.util.CursorUtil;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solvavan.superrecorder.dao.data.SpeechRecognitionConsumption;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SpeechRecognitionConsumptionDao_Impl extends SpeechRecognitionConsumptionDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<SpeechRecognitionConsumption> __insertionAdapterOfSpeechRecognitionConsumption;

  public SpeechRecognitionConsumptionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpeechRecognitionConsumption = new EntityInsertionAdapter<SpeechRecognitionConsumption>(__db) {
      @Override
      public String createQuery() {
        // With OR REPLACE, a record whose key or other unique value clashes with an existing row
        // replaces that row instead of failing. The id is a string bound as given, with no nullif,
        // so the caller supplies it.
        return "INSERT OR REPLACE INTO `speech_recognition_consumption` (`id`,`oid`,`start`,`end`,`total`,`consumption`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpeechRecognitionConsumption value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getOid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOid());
        }
        stmt.bindLong(3, value.getStart());
        stmt.bindLong(4, value.getEnd());
        stmt.bindLong(5, value.getTotal());
        stmt.bindLong(6, value.getConsumption());
      }
    };
  }

  // All records are written in one transaction, so an exception on any of them rolls back the
  // whole batch; an empty array commits nothing.
  @Override
  public void insert(SpeechRecognitionConsumption... data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSpeechRecognitionConsumption.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // A null oid is bound as NULL, and oid=NULL is never true in SQL, so findAll(null) returns an
  // empty list even when some rows have a NULL oid.
  @Override
  public List<SpeechRecognitionConsumption> findAll(String oid) {
    final String _sql = "SELECT * FROM speech_recognition_consumption WHERE oid=?";
    // One bind argument is reserved, matching the single ? in the query.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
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
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfTotal = CursorUtil.getColumnIndexOrThrow(_cursor, "total");
      final int _cursorIndexOfConsumption = CursorUtil.getColumnIndexOrThrow(_cursor, "consumption");
      final List<SpeechRecognitionConsumption> _result = new ArrayList<SpeechRecognitionConsumption>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SpeechRecognitionConsumption _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final String _tmpOid;
        _tmpOid = _cursor.getString(_cursorIndexOfOid);
        // The constructor takes only id and oid; start, end, total and consumption are filled in
        // by setters afterwards.
        _item = new SpeechRecognitionConsumption(_tmpId,_tmpOid);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        _item.setStart(_tmpStart);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _item.setEnd(_tmpEnd);
        final long _tmpTotal;
        _tmpTotal = _cursor.getLong(_cursorIndexOfTotal);
        _item.setTotal(_tmpTotal);
        final long _tmpConsumption;
        _tmpConsumption = _cursor.getLong(_cursorIndexOfConsumption);
        _item.setConsumption(_tmpConsumption);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query both run even when reading fails.
      _cursor.close();
      _statement.release();
    }
  }
}
