package com.solvavan.superrecorder.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import c.b.a.m;
import c.q.b;
import c.q.c_2;
import c.q.i;
import c.s.a.d_2;
import c.s.a.g.f_2;

import com.solvavan.superrecorder.dao.data.RecognizerMode;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecognizerModeDao_Impl implements RecognizerModeDao {
  public final RoomDatabase __db;

  public final c_2<RecognizerMode> __insertionAdapterOfRecognizerMode;

  public final b<RecognizerMode> __deletionAdapterOfRecognizerMode;

  public final b<RecognizerMode> __updateAdapterOfRecognizerMode;

  public RecognizerModeDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecognizerMode = new c_2<RecognizerMode>(__db) {
      @Override
      public String createQuery() {
        // nullif maps an id of 0 to NULL so a new rowid is generated; an existing id aborts on
        // conflict.
        return "INSERT OR ABORT INTO `RecognizerMode` (`id`,`modeId`,`path`,`title`,`versionCode`,`versionName`,`totalSize`,`state`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(c.s.a.f_2 stmt, RecognizerMode value) {
        stmt.a(1, value.getId());
        stmt.a(2, value.getModeId());
        if (value.getPath() == null) {
          stmt.b(3);
        } else {
          stmt.a(3, value.getPath());
        }
        if (value.getTitle() == null) {
          stmt.b(4);
        } else {
          stmt.a(4, value.getTitle());
        }
        stmt.a(5, value.getVersionCode());
        if (value.getVersionName() == null) {
          stmt.b(6);
        } else {
          stmt.a(6, value.getVersionName());
        }
        stmt.a(7, value.getTotalSize());
        stmt.a(8, value.getState());
      }
    };
    this.__deletionAdapterOfRecognizerMode = new b<RecognizerMode>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `RecognizerMode` WHERE `id` = ?";
      }

      @Override
      public void bind(c.s.a.f_2 stmt, RecognizerMode value) {
        stmt.a(1, value.getId());
      }
    };
    this.__updateAdapterOfRecognizerMode = new b<RecognizerMode>(__db) {
      @Override
      public String createQuery() {
        // The WHERE id is bound from the same object as the SET id, so the key is rewritten with
        // itself.
        return "UPDATE OR ABORT `RecognizerMode` SET `id` = ?,`modeId` = ?,`path` = ?,`title` = ?,`versionCode` = ?,`versionName` = ?,`totalSize` = ?,`state` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(c.s.a.f_2 stmt, RecognizerMode value) {
        stmt.a(1, value.getId());
        stmt.a(2, value.getModeId());
        if (value.getPath() == null) {
          stmt.b(3);
        } else {
          stmt.a(3, value.getPath());
        }
        if (value.getTitle() == null) {
          stmt.b(4);
        } else {
          stmt.a(4, value.getTitle());
        }
        stmt.a(5, value.getVersionCode());
        if (value.getVersionName() == null) {
          stmt.b(6);
        } else {
          stmt.a(6, value.getVersionName());
        }
        stmt.a(7, value.getTotalSize());
        stmt.a(8, value.getState());
        // Slot 9 selects the row; it must stay equal to slot 1.
        stmt.a(9, value.getId());
      }
    };
  }

  @Override
  public long insert(RecognizerMode mode) {
    __db.b();
    __db.c();
    try {
      long _result = __insertionAdapterOfRecognizerMode.insertAndReturnId(mode);
      __db.k();
      return _result;
    } finally {
      __db.e();
    }
  }

  @Override
  public void delete(RecognizerMode mode) {
    __db.b();
    __db.c();
    try {
      __deletionAdapterOfRecognizerMode.handle(mode);
      __db.k();
    } finally {
      __db.e();
    }
  }

  @Override
  public void delete(long... ids) {
    __db.b();
    StringBuilder _stringBuilder = new StringBuilder();
    _stringBuilder.append("DELETE FROM RecognizerMode WHERE id IN (");
    final int _inputSize = ids.length;
    c.q.o.c_2.a(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled and bound outside the transaction; only the execute call is inside it.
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
  public void update(RecognizerMode mode) {
    __db.b();
    __db.c();
    try {
      __updateAdapterOfRecognizerMode.handle(mode);
      __db.k();
    } finally {
      __db.e();
    }
  }

  @Override
  public List<RecognizerMode> getAll() {
    // Highest id first.
    final String _sql = "SELECT * FROM RecognizerMode ORDER BY id DESC";
    final i _statement = i.a(_sql, 0);
    __db.b();
    final Cursor _cursor = c.q.o.b.a(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = m.i.a(_cursor, "id");
      final int _cursorIndexOfModeId = m.i.a(_cursor, "modeId");
      final int _cursorIndexOfPath = m.i.a(_cursor, "path");
      final int _cursorIndexOfTitle = m.i.a(_cursor, "title");
      final int _cursorIndexOfVersionCode = m.i.a(_cursor, "versionCode");
      final int _cursorIndexOfVersionName = m.i.a(_cursor, "versionName");
      final int _cursorIndexOfTotalSize = m.i.a(_cursor, "totalSize");
      final int _cursorIndexOfState = m.i.a(_cursor, "state");
      final List<RecognizerMode> _result = new ArrayList<RecognizerMode>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Built through the constructor from the other columns; id is not a constructor argument
        // and is set afterwards.
        final RecognizerMode _item;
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
        final long _tmpId;
        // Read last and applied with setId, so the id from the table replaces whatever the
        // constructor set.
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
