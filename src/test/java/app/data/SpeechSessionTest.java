package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.PasswordInput.answer;
import static testutil.PasswordInput.restart;
import static testutil.PasswordInput.type;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.edit.RecordingItem;
import app.media.wave.AppPrefs;
import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.dao.data.Audio;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class SpeechSessionTest {
    SQLiteDatabase db;

    @Before
    public void setUp() {
        SpeechSession.instance = null;
        AppPrefs.instance = null;
        // The recordings database with one recording, as the app's Room schema makes it
        db = SQLiteDatabase.openOrCreateDatabase(AppUtils.getDbPath("super_recorder.db"), null);
        db.execSQL("CREATE TABLE IF NOT EXISTS `Audio` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `path` TEXT, `duration` INTEGER NOT NULL, `fromFlag` INTEGER NOT NULL, `info` TEXT, `infoVersion` INTEGER NOT NULL, `tags` TEXT, `createTime` INTEGER NOT NULL, `textPath` TEXT, `state` INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("INSERT INTO Audio (id, path, duration, fromFlag, infoVersion, createTime) VALUES (7, '/rec/a.aac', 1000, 0, 2, 0)");
    }

    @After
    public void tearDown() {
        db.close();
    }

    int storedState() {
        try (Cursor c = db.rawQuery("SELECT state FROM Audio WHERE id = 7", null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void lockAskForThePasswordHoldOffAndUnlock() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Audio audio = new Audio();
        audio.setId(7);
        audio.setPath("/rec/a.aac");
        RecordingItem item = new RecordingItem(audio);
        ArrayList<String> changes = new ArrayList<>();
        ArrayList<RecordingItem> opened = new ArrayList<>();
        SpeechSession session = SpeechSession.getInstance();
        session.listener = (locked, success) -> changes.add(locked + " " + success);

        // Locking with no password set asks for one first
        session.startRecognition(activity, item);
        type("1357").findViewById(R.id.btn_submit).performClick();
        type("1357");
        answer("Dune");
        Wait.until(() -> changes.size() == 1);
        assertEquals("true true", changes.get(0));
        assertTrue(item.isReady());
        assertEquals(1, storedState());

        // Opening it asks for the password; six wrong ones hold input off for 5 minutes
        session.recordCallback = opened::add;
        session.showResumeDialog(activity, item);
        Dialog sheet = type("0000");
        assertEquals(activity.getString(R.string.password_wrong), ((TextView) sheet.findViewById(R.id.tv_msg)).getText().toString());
        type("0000");
        type("0000");
        type("0000");
        type("0000");
        assertEquals(View.GONE, sheet.findViewById(R.id.ll_lock).getVisibility());
        type("0000");
        assertEquals(6, session.timeOffset);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.ll_lock).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.number_panel).getVisibility());
        assertTrue(((TextView) sheet.findViewById(R.id.tv_duration)).getText().toString().startsWith("0"));
        assertTrue(opened.isEmpty());
        sheet.dismiss();

        // After a restart the hold-off and the lock are still there
        session = restart();
        assertEquals(6, session.timeOffset);
        session.showResumeDialog(activity, item);
        assertEquals(View.VISIBLE, type("").findViewById(R.id.ll_lock).getVisibility());
        assertEquals(1, storedState());

        // Once the hold-off has run out, the right password opens the recording
        session.timestamp -= 5 * 60 * 1000 + 1;
        session.recordCallback = opened::add;
        session.listener = (locked, success) -> changes.add(locked + " " + success);
        session.showResumeDialog(activity, item);
        type("1357");
        assertEquals(1, opened.size());
        assertEquals(0, session.timeOffset);

        session.resumeRecognition(item);
        Wait.until(() -> changes.size() == 2);
        assertEquals("false true", changes.get(1));
        assertFalse(item.isReady());
        assertEquals(0, storedState());
    }
}
