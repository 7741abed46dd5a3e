/*
 * Drives the recording lock flow end to end against the app's recordings database. setUp inserts
 * one recording from a background thread, and the single test then locks it through the password
 * sheets and trips the wrong-password hold-off. It then rebuilds the session with restart(), and
 * finally opens and unlocks the recording. Lock changes come back through the session listener as
 * "locked success" strings, and the stored state column is read back after each stage. tearDown
 * must drain the app's worker handler before closing the database, because the session writes from
 * that thread.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testutil.PasswordInput.answer;
import static testutil.PasswordInput.restart;
import static testutil.PasswordInput.type;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.edit.RecordingItem;
import app.net.MessageDispatcher;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.dao.data.Audio;
import com.solvavan.superrecorder.helper.MyDatabase;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Recordings;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class SpeechSessionTest {
    Audio audio = new Audio();

    /**
     * Submits the work to a new single-thread executor and blocks on get(), so database calls run
     * off the test's own thread; an exception thrown by the work comes back wrapped in an
     * ExecutionException.
     */
    static <T> T onWorker(Callable<T> work) throws Exception {
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    @Before
    public void setUp() throws Exception {
        // nothing an earlier test left in the app's dispatcher or singletons
        Recordings.reset();
        // The recordings database with one recording
        audio.setPath("/rec/a.aac");
        // The value insert returns is set as the recording's id, so the RecordingItem built from
        // audio and the later state updates address this row.
        audio.setId(onWorker(() -> MyDatabase.getDatabase(App.instance).audioDao().insert(audio)));
    }

    @After
    public void tearDown() throws Exception {
        // The session writes on the app's worker thread: let it finish before the database closes
        CountDownLatch idle = new CountDownLatch(1);
        // A posted countdown runs only after every message queued on the worker handler before it,
        // so once it fires the session's pending writes are done; the await gives up after 5
        // seconds rather than hanging the suite.
        MessageDispatcher.getWorkerHandler().post(idle::countDown);
        idle.await(5, TimeUnit.SECONDS);
        // The static instance is cleared after closing, so the next test cannot reach the closed
        // database through that field.
        MyDatabase.instance.close();
        MyDatabase.instance = null;
    }

    int storedState() throws Exception {
        // Reads the state of the first row, the only one setUp inserts; the test expects 1 while
        // the recording is locked and 0 once it is unlocked.
        return onWorker(() -> MyDatabase.getDatabase(App.instance).audioDao().getAll().get(0).getState());
    }

    @Test
    public void lockAskForThePasswordHoldOffAndUnlock() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecordingItem item = new RecordingItem(audio);
        ArrayList<String> changes = new ArrayList<>();
        ArrayList<RecordingItem> opened = new ArrayList<>();
        SpeechSession session = SpeechSession.getInstance();
        // Each outcome is appended as "locked success", so "true true" is a successful lock and
        // "false true" a successful unlock.
        session.listener = (locked, success) -> changes.add(locked + " " + success);

        // Locking with no password set asks for one first
        session.lockRecording(activity, item);
        // With no password set, the first entry is submitted with the button, the same digits are
        // typed a second time, and answer fills the prompt that follows.
        type("1357").findViewById(R.id.btn_submit).performClick();
        type("1357");
        answer("Dune");
        // The lock is written on the worker thread and the listener fires afterwards, so the
        // asserts wait for the first change instead of racing it.
        Wait.until(() -> changes.size() == 1);
        assertEquals("true true", changes.get(0));
        assertTrue(item.isLocked());
        assertEquals(1, storedState());

        // Opening it asks for the password; six wrong ones hold input off for 5 minutes
        session.recordCallback = opened::add;
        session.askPassword(activity, item);
        // type returns the sheet being shown; the first wrong entry puts the password_wrong text
        // in tv_msg.
        Dialog sheet = type("0000");
        assertEquals(activity.getString(R.string.password_wrong), ((TextView) sheet.findViewById(R.id.tv_msg)).getText().toString());
        type("0000");
        type("0000");
        type("0000");
        type("0000");
        // Five wrong entries still leave the lock panel hidden, so the hold-off begins with the
        // sixth and not before.
        assertEquals(View.GONE, sheet.findViewById(R.id.ll_lock).getVisibility());
        type("0000");
        // At six failures the lock panel shows and the number pad hides, and recordCallback has
        // never run, so nothing was opened.
        assertEquals(6, session.failedAttempts);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.ll_lock).getVisibility());
        assertEquals(View.GONE, sheet.findViewById(R.id.number_panel).getVisibility());
        assertTrue(((TextView) sheet.findViewById(R.id.tv_duration)).getText().toString().startsWith("0"));
        assertTrue(opened.isEmpty());
        sheet.dismiss();

        // After a restart the hold-off and the lock are still there
        session = restart();
        assertEquals(6, session.failedAttempts);
        session.askPassword(activity, item);
        // Typing nothing only returns the sheet, which opens straight on the lock panel while the
        // hold-off lasts.
        assertEquals(View.VISIBLE, type("").findViewById(R.id.ll_lock).getVisibility());
        assertEquals(1, storedState());

        // Once the hold-off has run out, the right password opens the recording
        session.timestamp -= 5 * 60 * 1000 + 1;
        session.recordCallback = opened::add;
        session.listener = (locked, success) -> changes.add(locked + " " + success);
        session.askPassword(activity, item);
        type("1357");
        // The right password hands the item to recordCallback exactly once and resets
        // failedAttempts to 0.
        assertEquals(1, opened.size());
        assertEquals(0, session.failedAttempts);

        // Unlock takes no password here; its write is asynchronous like the lock, hence the wait
        // for a second change.
        session.unlockRecording(item);
        Wait.until(() -> changes.size() == 2);
        assertEquals("false true", changes.get(1));
        assertFalse(item.isLocked());
        assertEquals(0, storedState());
    }
}
