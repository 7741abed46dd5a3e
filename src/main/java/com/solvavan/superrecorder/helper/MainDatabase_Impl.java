package com.solvavan.superrecorder.helper;

import android.content.Context;

import androidx.room.RoomDatabase;

import c.q.f_2;
import c.q.h_2;
import c.q.o.d_2;

import com.solvavan.superrecorder.dao.SpeechOnlineHistoryDao;
import com.solvavan.superrecorder.dao.SpeechOnlineHistoryDao_Impl;
import com.solvavan.superrecorder.dao.SpeechRecognitionConsumptionDao;
import com.solvavan.superrecorder.dao.SpeechRecognitionConsumptionDao_Impl;
import com.solvavan.superrecorder.dao.SpeechRecognitionHistoryDao;
import com.solvavan.superrecorder.dao.SpeechRecognitionHistoryDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room implementation of MainDatabase at schema version 3.
 */
public final class MainDatabase_Impl extends MainDatabase {
  public volatile SpeechRecognitionConsumptionDao _speechRecognitionConsumptionDao;

  public volatile SpeechRecognitionHistoryDao _speechRecognitionHistoryDao;

  public volatile SpeechOnlineHistoryDao _speechOnlineHistoryDao;

  @Override
  public c.s.a.c_2 a(c.q.a config) {
    // The version number passed here must match the migrations' target version of 3; the tables
    // created below must match the validation in g.
    final h_2 _openCallback = new h_2(config, new h_2.a(3) {
      @Override
      public void a(c.s.a.b _db) {
        ((c.s.a.g.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS `speech_recognition_consumption` (`id` TEXT NOT NULL, `oid` TEXT, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `total` INTEGER NOT NULL, `consumption` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        ((c.s.a.g.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS `speech_recognition_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `oid` TEXT, `start` INTEGER NOT NULL, `duration` INTEGER NOT NULL)");
        ((c.s.a.g.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS `soh` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `open_id` TEXT, `order_id` TEXT, `device_id` TEXT, `consume_id` TEXT, `pack_id` TEXT, `status` INTEGER NOT NULL, `file_record` INTEGER NOT NULL DEFAULT 0, `start` INTEGER NOT NULL, `duration` INTEGER NOT NULL)");
        ((c.s.a.g.a) _db).a.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        ((c.s.a.g.a) _db).a.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5e77d741edcced10aa908523701aa6c5')");
      }

      // Drops every table and then notifies the registered callbacks, if there are any.
      @Override
      public void b(c.s.a.b _db) {
        ((c.s.a.g.a) _db).a.execSQL("DROP TABLE IF EXISTS `speech_recognition_consumption`");
        ((c.s.a.g.a) _db).a.execSQL("DROP TABLE IF EXISTS `speech_recognition_history`");
        ((c.s.a.g.a) _db).a.execSQL("DROP TABLE IF EXISTS `soh`");
        if (MainDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = MainDatabase_Impl.this.g.size(); _i < _size; _i++) {
            MainDatabase_Impl.this.g.get(_i).b();
          }
        }
      }

      @Override
      public void c(c.s.a.b _db) {
        if (MainDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = MainDatabase_Impl.this.g.size(); _i < _size; _i++) {
            MainDatabase_Impl.this.g.get(_i).a();
          }
        }
      }

      // Stores the open database handle before the callbacks run, so they can already use it.
      @Override
      public void d(c.s.a.b _db) {
        final RoomDatabase _database = MainDatabase_Impl.this;
        _database.a_4 = _db;
        _database.a(_db);
        if (MainDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = MainDatabase_Impl.this.g.size(); _i < _size; _i++) {
            MainDatabase_Impl.this.g.get(_i).c();
          }
        }
      }

      @Override
      public void f(c.s.a.b _db) {
        c.q.o.b.a(_db);
      }

      @Override
      public void e(c.s.a.b _db) {
      }

      // Checks the existing table layout against the expected one, one table at a time, and
      // returns the first mismatch with both layouts in the message.
      @Override
      public h_2.b g(c.s.a.b _db) {
        final HashMap<String, d_2.a> _columnsSpeechRecognitionConsumption = new HashMap<String, d_2.a>(6);
        _columnsSpeechRecognitionConsumption.put("id", new d_2.a("id", "TEXT", true, 1, null, 1));
        _columnsSpeechRecognitionConsumption.put("oid", new d_2.a("oid", "TEXT", false, 0, null, 1));
        _columnsSpeechRecognitionConsumption.put("start", new d_2.a("start", "INTEGER", true, 0, null, 1));
        _columnsSpeechRecognitionConsumption.put("end", new d_2.a("end", "INTEGER", true, 0, null, 1));
        _columnsSpeechRecognitionConsumption.put("total", new d_2.a("total", "INTEGER", true, 0, null, 1));
        _columnsSpeechRecognitionConsumption.put("consumption", new d_2.a("consumption", "INTEGER", true, 0, null, 1));
        final HashSet<d_2.b> _foreignKeysSpeechRecognitionConsumption = new HashSet<d_2.b>(0);
        final HashSet<d_2.d_3> _indicesSpeechRecognitionConsumption = new HashSet<d_2.d_3>(0);
        final d_2 _infoSpeechRecognitionConsumption = new d_2("speech_recognition_consumption", _columnsSpeechRecognitionConsumption, _foreignKeysSpeechRecognitionConsumption, _indicesSpeechRecognitionConsumption);
        final d_2 _existingSpeechRecognitionConsumption = d_2.a(_db, "speech_recognition_consumption");
        if (! _infoSpeechRecognitionConsumption.equals(_existingSpeechRecognitionConsumption)) {
          return new h_2.b(false, "speech_recognition_consumption(com.solvavan.superrecorder.dao.data.SpeechRecognitionConsumption).\n"
                  + " Expected:\n" + _infoSpeechRecognitionConsumption + "\n"
                  + " Found:\n" + _existingSpeechRecognitionConsumption);
        }
        final HashMap<String, d_2.a> _columnsSpeechRecognitionHistory = new HashMap<String, d_2.a>(4);
        _columnsSpeechRecognitionHistory.put("id", new d_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsSpeechRecognitionHistory.put("oid", new d_2.a("oid", "TEXT", false, 0, null, 1));
        _columnsSpeechRecognitionHistory.put("start", new d_2.a("start", "INTEGER", true, 0, null, 1));
        _columnsSpeechRecognitionHistory.put("duration", new d_2.a("duration", "INTEGER", true, 0, null, 1));
        final HashSet<d_2.b> _foreignKeysSpeechRecognitionHistory = new HashSet<d_2.b>(0);
        final HashSet<d_2.d_3> _indicesSpeechRecognitionHistory = new HashSet<d_2.d_3>(0);
        final d_2 _infoSpeechRecognitionHistory = new d_2("speech_recognition_history", _columnsSpeechRecognitionHistory, _foreignKeysSpeechRecognitionHistory, _indicesSpeechRecognitionHistory);
        final d_2 _existingSpeechRecognitionHistory = d_2.a(_db, "speech_recognition_history");
        if (! _infoSpeechRecognitionHistory.equals(_existingSpeechRecognitionHistory)) {
          return new h_2.b(false, "speech_recognition_history(com.solvavan.superrecorder.dao.data.SpeechRecognitionHistory).\n"
                  + " Expected:\n" + _infoSpeechRecognitionHistory + "\n"
                  + " Found:\n" + _existingSpeechRecognitionHistory);
        }
        final HashMap<String, d_2.a> _columnsSoh = new HashMap<String, d_2.a>(10);
        _columnsSoh.put("id", new d_2.a("id", "INTEGER", true, 1, null, 1));
        _columnsSoh.put("open_id", new d_2.a("open_id", "TEXT", false, 0, null, 1));
        _columnsSoh.put("order_id", new d_2.a("order_id", "TEXT", false, 0, null, 1));
        _columnsSoh.put("device_id", new d_2.a("device_id", "TEXT", false, 0, null, 1));
        _columnsSoh.put("consume_id", new d_2.a("consume_id", "TEXT", false, 0, null, 1));
        _columnsSoh.put("pack_id", new d_2.a("pack_id", "TEXT", false, 0, null, 1));
        _columnsSoh.put("status", new d_2.a("status", "INTEGER", true, 0, null, 1));
        // The default "0" has to match the DEFAULT 0 in the CREATE statement, or validation fails
        // on databases that were migrated.
        _columnsSoh.put("file_record", new d_2.a("file_record", "INTEGER", true, 0, "0", 1));
        _columnsSoh.put("start", new d_2.a("start", "INTEGER", true, 0, null, 1));
        _columnsSoh.put("duration", new d_2.a("duration", "INTEGER", true, 0, null, 1));
        final HashSet<d_2.b> _foreignKeysSoh = new HashSet<d_2.b>(0);
        final HashSet<d_2.d_3> _indicesSoh = new HashSet<d_2.d_3>(0);
        final d_2 _infoSoh = new d_2("soh", _columnsSoh, _foreignKeysSoh, _indicesSoh);
        final d_2 _existingSoh = d_2.a(_db, "soh");
        if (! _infoSoh.equals(_existingSoh)) {
          return new h_2.b(false, "soh(com.solvavan.superrecorder.dao.data.SpeechOnlineHistory).\n"
                  + " Expected:\n" + _infoSoh + "\n"
                  + " Found:\n" + _existingSoh);
        }
        return new h_2.b(true, null);
      }
    }, "5e77d741edcced10aa908523701aa6c5", "f8a42a601d4ef73783b4e1d6e1184559");
    final Context _context = config.b;
    final String _name = config.c;
    // A null context makes this method throw before the open helper is built.
    if (_context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final c.s.a.c_2.b _sqliteConfig = new c.s.a.c_2.b(_context, _name, _openCallback);
    final c.s.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public f_2 d() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Lists all three tables so that queries on them can be notified when the data changes.
    return new f_2(this, _shadowTablesMap, _viewTables, "speech_recognition_consumption","speech_recognition_history","soh");
  }

  /**
   * Lazily creates one DAO per database and keeps it; the volatile field makes the unlocked first
   * check safe to read.
   */
  @Override
  public SpeechRecognitionConsumptionDao speechRecognitionConsumptionDao() {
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
