/*
 * Exercises two Room databases through their DAOs and their upgrade paths. Every DAO call goes
 * through background, which submits it to one worker thread and waits at most ten seconds, so
 * calls run off the test thread in the order they are made. The migration tests write an old
 * schema with plain SQLiteDatabase, set its version, close it, and let getDatabase open and
 * upgrade the file. Between the version-one and version-two cases, they close the database and
 * null the static instance so the next getDatabase reopens the recreated file.
 */
package com.solvavan.superrecorder.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import app.util.AppUtils;

import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.dao.AudioDao;
import com.solvavan.superrecorder.dao.RecognizerModeDao;
import com.solvavan.superrecorder.dao.SpeechOnlineHistoryDao;
import com.solvavan.superrecorder.dao.SpeechRecognitionConsumptionDao;
import com.solvavan.superrecorder.dao.SpeechRecognitionHistoryDao;
import com.solvavan.superrecorder.dao.data.Audio;
import com.solvavan.superrecorder.dao.data.RecognizerMode;
import com.solvavan.superrecorder.dao.data.SpeechOnlineHistory;
import com.solvavan.superrecorder.dao.data.SpeechRecognitionConsumption;
import com.solvavan.superrecorder.dao.data.SpeechRecognitionHistory;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.Recordings;

/**
 * The two Room databases opened the way the app opens them (MyDatabase for recordings and
 * recognizer modes, MainDatabase "voice_rec" for the speech tables). Neither builder allows main
 * thread queries, so every DAO call runs on a background thread, as in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    /**
     * A single thread keeps DAO calls strictly in submission order.
     */
    final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Before
    @After
    public void closeDatabases() throws Exception {
        Recordings.closeDatabases();
    }

    <T> T background(Callable<T> call) throws Exception {
        // A hung query fails with TimeoutException after ten seconds instead of blocking the test.
        // An exception thrown by the call arrives wrapped in ExecutionException.
        return worker.submit(call).get(10, TimeUnit.SECONDS);
    }

    /**
     * Only path and create time vary. The tests pass create times of 100, 200 and 300 in insertion
     * order, so newest first is the same order whether sorted by id or by time.
     */
    static Audio audio(String path, long createTime) {
        Audio audio = new Audio();
        audio.setPath(path);
        audio.setDuration(61000);
        audio.setFromFlag(1);
        audio.setInfoVersion(2);
        audio.setTags("work");
        audio.setCreateTime(createTime);
        return audio;
    }

    @Test
    public void recordingsAndRecognizerModesAreStoredUpdatedAndDeleted() throws Exception {
        AudioDao audioDao = MyDatabase.getDatabase(App.instance).audioDao();
        RecognizerModeDao modeDao = MyDatabase.getDatabase(App.instance).recognizerModeDao();
        // insert returns the new row id, which the order and delete checks compare against.
        long first = background(() -> audioDao.insert(audio("/rec/a.m4a", 100)));
        long second = background(() -> audioDao.insert(audio("/rec/b.m4a", 200)));
        long third = background(() -> audioDao.insert(audio("/rec/c.m4a", 300)));
        List<Audio> all = background(audioDao::getAll);
        assertEquals(3, all.size());
        // newest first
        assertEquals(third, all.get(0).getId());
        assertEquals("/rec/a.m4a", all.get(2).getPath());
        assertEquals(61000, all.get(2).getDuration());
        assertEquals("work", all.get(2).getTags());
        assertNull(all.get(2).getTextPath());

        Audio newest = all.get(0);
        // After the newest row is deleted, the edited one moves to index 0, ahead of the first
        // insert.
        Audio edited = all.get(1);
        edited.setTextPath("/rec/b.txt");
        edited.setState(1);
        edited.setTags(null);
        // Void DAO methods are wrapped in a lambda returning null, since a Callable must yield a
        // value.
        background(() -> { audioDao.update(edited); return null; });
        background(() -> { audioDao.delete(newest); return null; });
        all = background(audioDao::getAll);
        assertEquals(2, all.size());
        assertEquals(second, all.get(0).getId());
        assertEquals("/rec/b.txt", all.get(0).getTextPath());
        assertEquals(1, all.get(0).getState());
        assertNull(all.get(0).getTags());
        // This delete takes ids rather than entities, removing both remaining rows at once.
        background(() -> { audioDao.delete(first, second); return null; });
        assertTrue(background(audioDao::getAll).isEmpty());

        RecognizerMode mode = new RecognizerMode(7, "/models/en", "English", 3, "1.3", 4096, 0);
        // The generated id is stored on the object so the update below matches the stored row.
        mode.setId(background(() -> modeDao.insert(mode)));
        mode.setState(2);
        background(() -> { modeDao.update(mode); return null; });
        List<RecognizerMode> modes = background(modeDao::getAll);
        assertEquals(1, modes.size());
        assertEquals(mode.getId(), modes.get(0).getId());
        assertEquals(7, modes.get(0).getModeId());
        assertEquals("English", modes.get(0).getTitle());
        assertEquals(4096, modes.get(0).getTotalSize());
        assertEquals(2, modes.get(0).getState());
        background(() -> { modeDao.delete(modes.get(0)); return null; });
        assertTrue(background(modeDao::getAll).isEmpty());
    }

    @Test
    public void speechHistoriesAndConsumptionsAreStoredAndCleared() throws Exception {
        MainDatabase db = MainDatabase.getDatabase(App.context, "voice_rec");
        SpeechOnlineHistoryDao onlineDao = db.speechOnlineHistoryDao();
        SpeechRecognitionHistoryDao historyDao = db.speechRecognitionHistoryDao();
        SpeechRecognitionConsumptionDao consumptionDao = db.speechRecognitionConsumptionDao();

        long online = background(() -> onlineDao.insert(
                new SpeechOnlineHistory("open-1", "order-1", "device-1", "consume-1", "pack-1", 1, 1, 500, 60)));
        background(() -> onlineDao.insert(
                new SpeechOnlineHistory("open-1", "order-2", "device-1", "consume-2", "pack-2", 0, 0, 900, 30)));
        // Listed newest first: the second insert, pack-2, is at index 0, and the first insert's id
        // is at index 1.
        List<SpeechOnlineHistory> onlines = background(onlineDao::getAll);
        assertEquals(2, onlines.size());
        assertEquals("pack-2", onlines.get(0).getPack_id());
        assertEquals(online, onlines.get(1).getId());
        assertEquals(1, onlines.get(1).getFile_record());
        background(() -> { onlineDao.delete(onlines.get(0)); return null; });
        assertEquals(1, background(onlineDao::getAll).size());

        // Three rows: i = 1 and 2 go to oid-a, with starts 1000 and 2000 and durations 10 and 20;
        // i = 3 goes to oid-b, with start 3000 and duration 30.
        for (int i = 1; i <= 3; i++) {
            SpeechRecognitionHistory history = new SpeechRecognitionHistory();
            history.setOid(i < 3 ? "oid-a" : "oid-b");
            history.setStart(1000L * i);
            history.setDuration(10L * i);
            background(() -> { historyDao.insert(history); return null; });
        }
        List<SpeechRecognitionHistory> histories = background(() -> historyDao.findAll("oid-a"));
        assertEquals(2, histories.size());
        // findAll keeps insertion order here, so index 1 is the i = 2 row with duration 20.
        assertEquals(20, histories.get(1).getDuration());
        SpeechRecognitionHistory last = background(historyDao::findLast);
        assertEquals("oid-b", last.getOid());
        assertEquals(3000, last.getStart());
        // Deleting the first oid-a row and the last row leaves only the i = 2 row, which findLast
        // must then return.
        background(() -> { historyDao.delete(histories.get(0).getId(), last.getId()); return null; });
        assertEquals(histories.get(1).getId(), background(historyDao::findLast).getId());

        // The string id is the primary key; a second row under oid-b is inserted in the same call.
        SpeechRecognitionConsumption used = new SpeechRecognitionConsumption("c-1", "oid-a");
        used.setTotal(3600);
        used.setConsumption(60);
        background(() -> { consumptionDao.insert(used, new SpeechRecognitionConsumption("c-2", "oid-b")); return null; });
        // the same id replaces the row
        used.setConsumption(120);
        // The same object is reinserted, so total stays 3600 and only the consumption changes to
        // 120.
        background(() -> { consumptionDao.insert(used); return null; });
        List<SpeechRecognitionConsumption> consumptions = background(() -> consumptionDao.findAll("oid-a"));
        assertEquals(1, consumptions.size());
        assertEquals(3600, consumptions.get(0).getTotal());
        assertEquals(120, consumptions.get(0).getConsumption());

        // After clearAllTables, every table is empty: lists come back empty and findLast gives
        // null.
        background(() -> { db.clearAllTables(); return null; });
        assertTrue(background(onlineDao::getAll).isEmpty());
        assertNull(background(historyDao::findLast));
        assertTrue(background(() -> consumptionDao.findAll("oid-b")).isEmpty());
    }

    @Test
    public void recordingsSurviveMigrationFromVersionsOneAndTwo() throws Exception {
        // The version-one file has only an Audio table without textPath. After the upgrade, state
        // reads 0, textPath is null, and a RecognizerMode insert succeeds.
        File file = new File(AppUtils.getDbPath("super_recorder.db"));
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE `Audio` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `duration` INTEGER NOT NULL, `fromFlag` INTEGER NOT NULL, `info` TEXT, `infoVersion` INTEGER NOT NULL, `tags` TEXT, `createTime` INTEGER NOT NULL)");
        old.execSQL("INSERT INTO Audio (path, duration, fromFlag, infoVersion, tags, createTime) VALUES ('/rec/v1.m4a', 5000, 0, 1, 'old', 42)");
        old.setVersion(1);
        old.close();
        List<Audio> audios = background(MyDatabase.getDatabase(App.instance).audioDao()::getAll);
        assertEquals(1, audios.size());
        assertEquals("/rec/v1.m4a", audios.get(0).getPath());
        assertEquals(42, audios.get(0).getCreateTime());
        assertEquals(0, audios.get(0).getState());
        assertNull(audios.get(0).getTextPath());
        RecognizerModeDao modeDao = MyDatabase.getDatabase(App.instance).recognizerModeDao();
        background(() -> modeDao.insert(new RecognizerMode(1, "/m", "Mode", 1, "1", 10, 0)));
        assertEquals(1, background(modeDao::getAll).size());
        // Closing and nulling the static instance makes the next getDatabase open the file written
        // below instead of reusing this connection.
        MyDatabase.instance.close();
        MyDatabase.instance = null;
        assertTrue(file.delete());

        old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version-two file already has textPath and RecognizerMode but no Audio state column.
        // The upgrade must keep both rows and give state 0, while the mode keeps its own state 3.
        old.execSQL("CREATE TABLE `Audio` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `duration` INTEGER NOT NULL, `fromFlag` INTEGER NOT NULL, `info` TEXT, `infoVersion` INTEGER NOT NULL, `tags` TEXT, `createTime` INTEGER NOT NULL, `textPath` TEXT)");
        old.execSQL("CREATE TABLE `RecognizerMode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `modeId` INTEGER NOT NULL, `path` TEXT, `title` TEXT, `versionCode` INTEGER NOT NULL, `versionName` TEXT, `totalSize` INTEGER NOT NULL, `state` INTEGER NOT NULL)");
        old.execSQL("INSERT INTO Audio (path, duration, fromFlag, infoVersion, createTime, textPath) VALUES ('/rec/v2.m4a', 7000, 1, 2, 43, '/rec/v2.txt')");
        old.execSQL("INSERT INTO RecognizerMode (modeId, path, title, versionCode, versionName, totalSize, state) VALUES (5, '/m5', 'Five', 2, '2.0', 99, 3)");
        old.setVersion(2);
        old.close();
        audios = background(MyDatabase.getDatabase(App.instance).audioDao()::getAll);
        assertEquals(1, audios.size());
        assertEquals("/rec/v2.txt", audios.get(0).getTextPath());
        assertEquals(0, audios.get(0).getState());
        List<RecognizerMode> modes = background(MyDatabase.getDatabase(App.instance).recognizerModeDao()::getAll);
        assertEquals("Five", modes.get(0).getTitle());
        assertEquals(3, modes.get(0).getState());
    }

    @Test
    public void speechTablesSurviveMigrationFromVersionsOneAndTwo() throws Exception {
        File file = App.context.getDatabasePath("voice_rec");
        // The databases folder may not exist yet in a fresh test environment, and
        // openOrCreateDatabase needs it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version-one speech file has only the consumption and history tables. After the
        // upgrade, the online history DAO can insert and read back a row.
        old.execSQL("CREATE TABLE `speech_recognition_consumption` (`id` TEXT NOT NULL, `oid` TEXT, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `total` INTEGER NOT NULL, `consumption` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `speech_recognition_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `oid` TEXT, `start` INTEGER NOT NULL, `duration` INTEGER NOT NULL)");
        old.execSQL("INSERT INTO speech_recognition_history (oid, start, duration) VALUES ('oid-1', 11, 22)");
        old.execSQL("INSERT INTO speech_recognition_consumption VALUES ('c-1', 'oid-1', 1, 2, 300, 30)");
        old.setVersion(1);
        old.close();
        MainDatabase db = MainDatabase.getDatabase(App.context, "voice_rec");
        assertEquals(22, background(db.speechRecognitionHistoryDao()::findLast).getDuration());
        assertEquals(30, background(() -> db.speechRecognitionConsumptionDao().findAll("oid-1")).get(0).getConsumption());
        background(() -> db.speechOnlineHistoryDao().insert(new SpeechOnlineHistory("o", "r", "d", "c", "p", 1, 1, 5, 6)));
        assertEquals(1, background(db.speechOnlineHistoryDao()::getAll).get(0).getFile_record());
        db.close();
        MainDatabase.instance = null;
        assertTrue(file.delete());

        old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE `speech_recognition_consumption` (`id` TEXT NOT NULL, `oid` TEXT, `start` INTEGER NOT NULL, `end` INTEGER NOT NULL, `total` INTEGER NOT NULL, `consumption` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        old.execSQL("CREATE TABLE `speech_recognition_history` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `oid` TEXT, `start` INTEGER NOT NULL, `duration` INTEGER NOT NULL)");
        // In version two the online rows sit in `soh`, which has no file_record column. After the
        // upgrade, that row comes back through the online history DAO with file_record 0.
        old.execSQL("CREATE TABLE `soh` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `open_id` TEXT, `order_id` TEXT, `device_id` TEXT, `consume_id` TEXT, `pack_id` TEXT, `status` INTEGER NOT NULL, `start` INTEGER NOT NULL, `duration` INTEGER NOT NULL)");
        old.execSQL("INSERT INTO soh (open_id, order_id, device_id, consume_id, pack_id, status, start, duration) VALUES ('open-2', 'order-2', 'dev', 'cons', 'pack-2', 1, 7, 8)");
        old.setVersion(2);
        old.close();
        List<SpeechOnlineHistory> onlines = background(MainDatabase.getDatabase(App.context, "voice_rec").speechOnlineHistoryDao()::getAll);
        assertEquals(1, onlines.size());
        assertEquals("pack-2", onlines.get(0).getPack_id());
        assertEquals(0, onlines.get(0).getFile_record());
        assertEquals(8, onlines.get(0).getDuration());
    }
}
