package com.solvavan.superrecorder.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import c.b.a.m;
import c.q.b;
import c.q.c_2;
import c.q.i;
import c.s.a.d_2;
import c.s.a.g.f_2;

import com.solvavan.superrecorder.dao.data.SpeechOnlineHistory;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SpeechOnlineHistoryDao_Impl implements SpeechOnlineHistoryDao {
  public final RoomDatabase __db;

  public final c_2<SpeechOnlineHistory> __insertionAdapterOfSpeechOnlineHistory;

  public final b<SpeechOnlineHistory> __deletionAdapterOfSpeechOnlineHistory;

  public SpeechOnlineHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSpeechOnlineHistory = new c_2<SpeechOnlineHistory>(__db) {
      @Override
      public String createQuery() {
        // The table is named soh; nullif makes an id of 0 auto-assigned, other ids abort on clash.
        return "INSERT OR ABORT INTO `soh` (`id`,`open_id`,`order_id`,`device_id`,`consume_id`,`pack_id`,`status`,`file_record`,`start`,`duration`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(c.s.a.f_2 stmt, SpeechOnlineHistory value) {
        // Only id and the five text columns can be null-checked; the rest are primitives and
        // always bound.
        stmt.a(1, value.getId());
        if (value.getOpen_id() == null) {
          stmt.b(2);
        } else {
          stmt.a(2, value.getOpen_id());
        }
        if (value.getOrder_id() == null) {
          stmt.b(3);
        } else {
          stmt.a(3, value.getOrder_id());
        }
        if (value.getDevice_id() == null) {
          stmt.b(4);
        } else {
          stmt.a(4, value.getDevice_id());
        }
        if (value.getConsume_id() == null) {
          stmt.b(5);
        } else {
          stmt.a(5, value.getConsume_id());
        }
        if (value.getPack_id() == null) {
          stmt.b(6);
        } else {
          stmt.a(6, value.getPack_id());
        }
        stmt.a(7, value.getStatus());
        stmt.a(8, value.getFile_record());
        stmt.a(9, value.getStart());
        stmt.a(10, value.getDuration());
      }
    };
    this.__deletionAdapterOfSpeechOnlineHistory = new b<SpeechOnlineHistory>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `soh` WHERE `id` = ?";
      }

      @Override
      public void bind(c.s.a.f_2 stmt, SpeechOnlineHistory value) {
        stmt.a(1, value.getId());
      }
    };
  }

  @Override
  public long insert(SpeechOnlineHistory history) {
    __db.b();
    __db.c();
    try {
      long _result = __insertionAdapterOfSpeechOnlineHistory.insertAndReturnId(history);
      __db.k();
      return _result;
    } finally {
      __db.e();
    }
  }

  @Override
  public void delete(SpeechOnlineHistory history) {
    __db.b();
    __db.c();
    try {
      __deletionAdapterOfSpeechOnlineHistory.handle(history);
      __db.k();
    } finally {
      __db.e();
    }
  }

  @Override
  public void delete(long... ids) {
    __db.b();
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM soh WHERE id IN (");
    final int _inputSize = ids.length;
    c.q.o.c_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final d_2 _stmt = __db.a(_sql);
    int _argIndex = 1;
    for (long _item : ids) {
      _stmt.a(_argIndex, _item);
      _argIndex ++;
    }
    __db.c();
    final f_2 _frameworkStmt = (f_2) _stmt;
    try {
      _frameworkStmt.b();
      __db.k();
    } finally {
      __db.e();
    }
  }

  @Override
  public List<SpeechOnlineHistory> getAll() {
    // Returns all rows, newest id first.
    final String _sql = "SELECT * FROM soh ORDER BY id DESC";
    final i _statement = i.a(_sql, 0);
    __db.b();
    final Cursor _cursor = c.q.o.b.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = m.i.a(_cursor, "id");
      final int _cursorIndexOfOpenId = m.i.a(_cursor, "open_id");
      final int _cursorIndexOfOrderId = m.i.a(_cursor, "order_id");
      final int _cursorIndexOfDeviceId = m.i.a(_cursor, "device_id");
      final int _cursorIndexOfConsumeId = m.i.a(_cursor, "consume_id");
      final int _cursorIndexOfPackId = m.i.a(_cursor, "pack_id");
      final int _cursorIndexOfStatus = m.i.a(_cursor, "status");
      final int _cursorIndexOfFileRecord = m.i.a(_cursor, "file_record");
      final int _cursorIndexOfStart = m.i.a(_cursor, "start");
      final int _cursorIndexOfDuration = m.i.a(_cursor, "duration");
      final List<SpeechOnlineHistory> _result = new ArrayList<SpeechOnlineHistory>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // The constructor takes every column but id, which is set after the object is built.
        final SpeechOnlineHistory _item;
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
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.b();
    }
  }
}
