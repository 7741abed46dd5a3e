/*
 * Stores and reads SpeechOnlineHistory rows in the soh table through Room, supporting insert,
 * delete and listing but no update. The constructor prepares an insertion adapter and a
 * delete-by-id adapter on the shared database. insert and delete(SpeechOnlineHistory) run these
 * adapters inside a transaction that rolls back if they throw. delete(long...) builds an IN
 * statement sized to its arguments, and getAll rebuilds each row with the nine-argument
 * constructor and then sets its id.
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

import com.solvavan.superrecorder.dao.data.SpeechOnlineHistory;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SpeechOnlineHistoryDao_Impl implements SpeechOnlineHistoryDao {
  // Database shared by both adapters and by every query in this class.
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<SpeechOnlineHistory> __insertionAdapterOfSpeechOnlineHistory;

  public final EntityDeletionOrUpdateAdapter<SpeechOnlineHistory> __deletionAdapterOfSpeechOnlineHistory;

  public SpeechOnlineHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpeechOnlineHistory = new EntityInsertionAdapter<SpeechOnlineHistory>(__db) {
      @Override
      public String createQuery() {
        // The table is soh and its columns use snake_case names. nullif maps an id of 0 to NULL so
        // SQLite generates the key, and OR ABORT throws on a constraint clash.
        return "INSERT OR ABORT INTO `soh` (`id`,`open_id`,`order_id`,`device_id`,`consume_id`,`pack_id`,`status`,`file_record`,`start`,`duration`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpeechOnlineHistory value) {
        stmt.bindLong(1, value.getId());
        // The five string fields, open_id through pack_id, are bound as SQL NULL when null;
        // status, file_record, start and duration are bound as longs without a null check.
        if (value.getOpen_id() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getOpen_id());
        }
        if (value.getOrder_id() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOrder_id());
        }
        if (value.getDevice_id() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDevice_id());
        }
        if (value.getConsume_id() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getConsume_id());
        }
        if (value.getPack_id() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getPack_id());
        }
        stmt.bindLong(7, value.getStatus());
        stmt.bindLong(8, value.getFile_record());
        stmt.bindLong(9, value.getStart());
        stmt.bindLong(10, value.getDuration());
      }
    };
    this.__deletionAdapterOfSpeechOnlineHistory = new EntityDeletionOrUpdateAdapter<SpeechOnlineHistory>(__db) {
      @Override
      public String createQuery() {
        // Removes the row with the passed object's id; its other fields are ignored.
        return "DELETE FROM `soh` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SpeechOnlineHistory value) {
        stmt.bindLong(1, value.getId());
      }
    };
  }

  // Returns the row id reported for the inserted row. If an exception is thrown,
  // setTransactionSuccessful is never reached, so endTransaction rolls back.
  @Override
  public long insert(SpeechOnlineHistory history) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfSpeechOnlineHistory.insertAndReturnId(history);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(SpeechOnlineHistory history) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSpeechOnlineHistory.handle(history);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes every row whose id appears in ids with a single statement: {2, 5} becomes DELETE FROM
  // soh WHERE id IN (?,?), with 2 and 5 bound at positions 1 and 2. Duplicate ids just repeat a
  // value in the list, and an empty array removes nothing.
  @Override
  public void delete(long... ids) {
    __db.assertNotSuspendingTransaction();
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM soh WHERE id IN (");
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

  // Returns all rows ordered from highest id down; an empty table gives an empty list.
  @Override
  public List<SpeechOnlineHistory> getAll() {
    final String _sql = "SELECT * FROM soh ORDER BY id DESC";
    // Pooled query with no bind arguments, released in finally after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once by name, and the lookup throws if the table lacks a
      // column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfOpenId = CursorUtil.getColumnIndexOrThrow(_cursor, "open_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfConsumeId = CursorUtil.getColumnIndexOrThrow(_cursor, "consume_id");
      final int _cursorIndexOfPackId = CursorUtil.getColumnIndexOrThrow(_cursor, "pack_id");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfFileRecord = CursorUtil.getColumnIndexOrThrow(_cursor, "file_record");
      final int _cursorIndexOfStart = CursorUtil.getColumnIndexOrThrow(_cursor, "start");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final List<SpeechOnlineHistory> _result = new ArrayList<SpeechOnlineHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SpeechOnlineHistory _item;
        // Each constructor argument is read into a local first, in the constructor's order rather
        // than the column order, since id is left out and set separately.
        final String _tmpOpen_id;
        _tmpOpen_id = _cursor.getString(_cursorIndexOfOpenId);
        final String _tmpOrder_id;
        _tmpOrder_id = _cursor.getString(_cursorIndexOfOrderId);
        final String _tmpDevice_id;
        _tmpDevice_id = _cursor.getString(_cursorIndexOfDeviceId);
        final String _tmpConsume_id;
        _tmpConsume_id = _cursor.getString(_cursorIndexOfConsumeId);
        final String _tmpPack_id;
        _tmpPack_id = _cursor.getString(_cursorIndexOfPackId);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        final int _tmpFile_record;
        _tmpFile_record = _cursor.getInt(_cursorIndexOfFileRecord);
        final long _tmpStart;
        _tmpStart = _cursor.getLong(_cursorIndexOfStart);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item = new SpeechOnlineHistory(_tmpOpen_id,_tmpOrder_id,_tmpDevice_id,_tmpConsume_id,_tmpPack_id,_tmpStatus,_tmpFile_record,_tmpStart,_tmpDuration);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        // id is applied after construction because the constructor does not take it.
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
