package testutil;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.config.ProStatus;
import app.data.AppConfig;
import app.data.RecorderController;
import app.data.SpeechQuotaManager;
import app.data.sign.OnlineSttAccount;
import app.data.sign.RecognizerManager;
import app.data.sign.SttModelManager;
import app.data.SpeechSession;
import app.data.TagManager;
import app.language.LanguageManager;
import app.media.wave.AppPrefs;
import app.net.HttpClient;
import app.net.MessageDispatcher;
import app.recognizer.mode.ModeSelector;
import app.recognizer.mode.RecognizerModeManager;
import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.helper.MainDatabase;
import com.solvavan.superrecorder.helper.MyDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Recordings the tests make: WAV files with a correct header, registered the way the recorder
 * registers what it saved (AppConfig.saveRecordInfo), and a fresh app state around each test.
 */
import org.robolectric.shadows.ShadowDialog;

public final class Recordings {

    /**
     * A fresh start: storage permissions held, no recordings loaded, tags and lock state unread.
     */
    public static void reset() {
        shadowOf(App.instance).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Pending work drains before the singletons below are dropped, so no queued task runs
        // against the new state.
        finishWork();
        // Callbacks whose main-thread message an earlier test's looper reset dropped would pair
        // with the wrong messages (MessageDispatcher pairs them by queue position)
        if (MessageDispatcher.queueForMain != null) {
            MessageDispatcher.queueForMain.clear();
        }
        // With the instance fields cleared, each getInstance builds anew for this test's
        // application.
        AppConfig.instance = null;
        // a fresh HTTP client: an earlier test's calls to its stopped server keep the old one's slots
        HttpClient.instance = null;
        // An earlier test's recorder is released before its controller is dropped.
        if (RecorderController.instance != null && RecorderController.instance.recorder != null) {
            RecorderController.instance.recorder.release();
        }
        RecorderController.instance = null;
        RecognizerManager.instance = null;
        ModeSelector.instance = null;
        RecognizerModeManager.instance = null;
        SttModelManager.instance = null;
        TagManager.instance = null;
        SpeechSession.instance = null;
        AppPrefs.instance = null;
        LanguageManager.instance = null;
        // its preferences belong to the application of the test that loaded the class
        ProStatus.instance = new ProStatus();
        // an earlier test's unconfirmed charges and recognitions stay in its own database, left
        // open: its account's threads may still be opening it
        OnlineSttAccount.instance = null;
        SpeechQuotaManager.instance = null;
        MainDatabase.instance = null;
        // Unlike MainDatabase above, MyDatabase is closed and not just forgotten.
        if (MyDatabase.instance != null) {
            MyDatabase.instance.close();
            MyDatabase.instance = null;
        }
    }

    /**
     * Closes both databases, so the next use opens them anew.
     */
    public static void closeDatabases() {
        if (MyDatabase.instance != null) {
            MyDatabase.instance.close();
            MyDatabase.instance = null;
        }
        if (MainDatabase.instance != null) {
            MainDatabase.instance.close();
            MainDatabase.instance = null;
        }
    }

    /**
     * Lets the app's worker thread and the main looper finish what is queued.
     */
    /**
     * Signs in to the account service and buys a 30-minute packet under the order given.
     */
    public static OnlineSttAccount signedInWithThirtyMinutes(String orderId, String token) {
        OnlineSttAccount account = OnlineSttAccount.getInstance();
        account.exchangeAuthCode("code-1", null);
        Wait.until(() -> account.openId != null);
        account.submitPurchase(orderId, "packet_30m", token, null);
        // 1800 s is the 30 minutes, which is 1 800 000 ms.
        Wait.until(() -> account.balanceMillis == 1800 * 1000L);
        return account;
    }

    public static void finishWork() {
        // Two rounds, so that work the worker posts to the main looper, and main work that posts
        // back to the worker, both drain. A marker posted to the worker runs after everything
        // queued ahead of it.
        for (int i = 0; i < 2; i++) {
            CountDownLatch idle = new CountDownLatch(1);
            MessageDispatcher.getWorkerHandler().post(idle::countDown);
            try {
                // After 10 seconds await gives up and the round goes on without failing.
                idle.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A mono 16-bit 8 kHz WAV of a tone, durationMs long, in the recorder directory.
     */
    public static File wav(String name, int durationMs) throws IOException {
        File file = new File(AppUtils.getRecorderDir(), name + ".wav");
        int rate = 8000;
        // At 8000 samples per second, 1000 ms gives 8000 samples and 16000 data bytes. rate *
        // durationMs overflows int above about 268 000 000 ms.
        int samples = rate * durationMs / 1000;
        // A 44-byte header is followed by 2 bytes per sample, all little-endian as WAV requires.
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size counts everything after the first 8 bytes: 36 header bytes plus the data.
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVE".getBytes());
        // The fmt chunk is 16 bytes long and holds PCM format 1, 1 channel, 8000 Hz, 16000 bytes
        // per second, 2-byte frames and 16 bits per sample.
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            // This writes a 440 Hz tone at amplitude 8000, inside the 16-bit range.
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)));
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    /**
     * Registers WAV files the way the recorder does once it has saved them, created one minute
     * apart in the order given, and waits until the list holds them.
     */
    public static List<File> saved(String... names) throws IOException {
        return saved(1000, names);
    }

    /**
     * The same with the first file durationMs long, each next one 500 ms longer.
     */
    public static List<File> saved(int durationMs, String... names) throws IOException {
        AppConfig config = AppConfig.getInstance();
        int before = config.recordings.size();
        List<File> files = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            File file = wav(names[i], durationMs + 500 * i);
            // A fixed base with one-minute steps keeps the list order the same on every run.
            file.setLastModified(1_700_000_000_000L + 60_000L * i);
            // The registered duration matches the length of the WAV just written.
            config.saveRecordInfo(file.getAbsolutePath(), durationMs + 500 * i, file.lastModified(), null, null, 0, 0);
            files.add(file);
        }
        // saveRecordInfo can return before the list holds the file, so this waits.
        Wait.until(() -> config.recordings.size() >= before + names.length);
        return files;
    }

    /**
     * The titles the list shows, top to bottom.
     */
    public static List<String> titles(RecyclerView list) {
        return titlesOf(list, R.id.tv_title);
    }

    /**
     * The texts of one view of each row, top to bottom.
     */
    public static List<String> titlesOf(RecyclerView list, int textId) {
        shadowOf(Looper.getMainLooper()).idle();
        // Layout binds the rows, and only rows within the 1920 px frame are returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((android.widget.TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return titles;
    }

    /**
     * The dialog on top, once the main looper has shown it.
     */
    public static AlertDialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens a row's item menu with its more button and picks the entry with this title.
     */
    public static void pickMenuEntry(View more, String title) {
        more.performClick();
        RecyclerView entries = latest().findViewById(R.id.recyclerView);
        // This lays out the menu so its rows exist before they are searched.
        titles(entries);
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            if (title.equals(((TextView) entry.findViewById(R.id.tv_title)).getText().toString())) {
                entry.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The title has to match the entry text exactly.
        throw new AssertionError("no menu entry " + title);
    }
}
