/*
 * Drives the model-choosing screen under Robolectric against a local server. setUp points three
 * base-address properties at that server, clears static dispatcher and download state, and sets a
 * subscription whose remaining time must show before any test runs. The offline test takes a model
 * download through start, a server-held pause, a ranged resume and unzip, selects the model, then
 * feeds synthesized speech to a recognizer built from the chosen engine. Other tests rebind an
 * adapter row by hand, filter and pick an online language, toggle the recognizer switch, and check
 * that the guide shows only once.
 */
package com.solvavan.superrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.OfflineSttModeAdapter;
import app.data.SpeechQuotaManager;
import app.data.edit.RecognitionParams;
import app.data.edit.RecordInfo;
import app.data.sign.OnlineSttConfig;
import app.data.sign.RecognizerManager;
import app.data.sign.RecognizerResultListener;
import app.data.sign.SpeechSegment;
import app.data.sign.SttModelManager;
import app.media.wave.AppPrefs;
import app.net.DownloadManager;
import app.net.MessageDispatcher;
import app.recognizer.mode.RecognizerModeManager;
import app.speech.vosk.VoskSyncRecognizer;
import app.ui.spotlight.SpotlightView;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.dao.data.RecognizerMode;
import com.welnedor.guidelib.SimpleGuideLayout;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;
import testutil.Recordings;
import testutil.Speech;
import testutil.Wait;

/**
 * Choosing the recognition model: the offline tab's models from the model server (download,
 * pause, resume, unzip, select), the online tab's languages, and the guide over the switch.
 */
@RunWith(RobolectricTestRunner.class)
public class STTModelActivityTest {
    /**
     * Started fresh in each setUp and stopped in tearDown; tests change its model responses
     * through server.models.
     */
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        // nothing an earlier test left in the app's dispatcher or singletons
        Recordings.reset();
        server = new LocalServer();
        // Each of the three base-address properties is set to the local server's URL, and tearDown
        // clears the same three so no later test class sees them.
        for (String setting : new String[]{"app.stt.model.base", "app.account.base", "app.language.base"}) {
            System.setProperty(setting, server.url());
        }
        // These static fields are cleared here as well, so a test does not reuse the dispatcher's
        // handler and queue or the download manager instance from an earlier test.
        MessageDispatcher.mainHandler = null;
        MessageDispatcher.queueForMain = null;
        DownloadManager.instance = null;
        // The pro subscription bought on Play, as the test's own call; its offline time comes
        // from the account service
        AppPrefs.getInstance().setSubscription("GPA.0001", "play-token");
        // Setup blocks until the subscription set above shows up as remaining time, so no test
        // starts before the quota is known.
        Wait.until(() -> SpeechQuotaManager.getInstance().getRemainingTime() > 0);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        for (String setting : new String[]{"app.stt.model.base", "app.account.base", "app.language.base"}) {
            System.clearProperty(setting);
        }
    }


    /**
     * Idles the main looper so pending adapter work runs, then measures and lays out the list at a
     * fixed 1080 by 1920 so it creates its child views. Without this layout, getChildAt would find
     * no rows. The index counts visible children, which matches the adapter position only while
     * the list is unscrolled.
     */
    static View row(RecyclerView list, int index) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(index);
    }

    /**
     * Throws if the id is missing from the row or names a view that is not a TextView.
     */
    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Covers one offline model from listing to use. The server holds the download at 1 MB so it
     * can be paused, then releases it for a resume that must continue from the part file. Choosing
     * the unzipped model finishes the screen and makes it the active engine, which must then
     * recognize speech.
     */
    @Test
    public void downloadPauseResumeAndSelectAnOfflineModel() throws Exception {
        STTModelActivity screen = Robolectric.buildActivity(STTModelActivity.class).setup().get();
        // The pager's first child is taken as the offline page; the online test reads its page as
        // child 1 the same way.
        RecyclerView list = ((ViewPager) screen.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.recyclerView);
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        // Both the single listed model and the mode directory must be ready before any click,
        // since the part file and unzip path depend on that directory.
        Wait.until(() -> RecognizerModeManager.getInstance().modeDir != null);
        assertEquals("English (pocketsphinx)", text(row(list, 0), R.id.tv_title));

        // The download stops at 1 MB on the server's side, long enough to pause it
        server.models.holdAt = 1 << 20;
        row(list, 0).findViewById(R.id.ic_action).performClick();
        // The mode and its part file are fetched once, so the waits and assertions below read
        // their live state.
        RecognizerMode mode = RecognizerModeManager.getInstance().getMode(2, 1);
        File part = RecognizerModeManager.getInstance().tempFile("2&1");
        // The part file must hold exactly the 1 << 20 = 1048576 bytes the server let through, and
        // the mode must report progress, before the pause click.
        Wait.until(() -> part.length() == 1 << 20 && mode.getCurrentSize() > 0);
        assertEquals(screen.getString(R.string.downloading), text(row(list, 0), R.id.tv_version));
        // "<done>/<size>" with the bar
        assertTrue(text(row(list, 0), R.id.tv_size).contains("/"));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.progressBar).getVisibility());
        // A second click on the same action pauses it; the assertion ties the paused label to
        // state 3.
        row(list, 0).findViewById(R.id.ic_action).performClick();
        assertEquals(3, mode.getState());
        assertEquals(screen.getString(R.string.paused), text(row(list, 0), R.id.tv_version));
        // The hold is lifted before resuming, so the second request can run to the end.
        server.models.holdAt = 0;

        // Resumed from the part on disk, then unzipped
        row(list, 0).findViewById(R.id.ic_action).performClick();
        Wait.until(() -> mode.getState() == 5);
        // Two requests were made: one from byte 0 and one from 1048576, the length of the part
        // file. This shows the resume asked only for the rest of the file.
        assertEquals(Arrays.asList("bytes=0-", "bytes=" + (1 << 20) + "-"), server.models.ranges);
        // The extracted model file sits under the mode's own path, so the unzip step has run.
        assertTrue(new File(mode.getPath(), "en-us/mdef").exists());
        Wait.until(() -> row(list, 0).findViewById(R.id.state_view).getVisibility() == View.VISIBLE);

        row(list, 0).findViewById(R.id.state_view).performClick();
        assertTrue(screen.isFinishing());
        OnlineSttConfig engine = RecognizerManager.getInstance().getActiveEngine();
        // The engine now active is the very mode that was downloaded, compared with equals;
        // recognizerType is expected to read 0 after an offline pick.
        assertEquals(mode, engine);
        assertEquals(0, RecognizerManager.getInstance().recognizerType);

        // The chosen model recognizes
        short[] speech = Speech.say("see you tomorrow");
        List<String> texts = new ArrayList<>();
        VoskSyncRecognizer recognizer = new VoskSyncRecognizer();
        // The session is opened on the chosen engine's path and language, at 16000 Hz with one
        // channel.
        recognizer.setSessionInfo(engine.getPath(), engine.getLanguage(), 16000, 1);
        recognizer.setListener(new RecognizerResultListener() {
            @Override
            public void onResult(SpeechSegment segment) {
                texts.add(segment.text);
            }

            @Override
            public void onStopped() {
                // A "|" marker is added when the recognizer stops, so the wait below can tell that
                // all results are in.
                texts.add("|");
            }
        });
        recognizer.start();
        // Each 16-bit sample takes two bytes, so 16000 samples would need 32000 bytes. The short
        // view writes into the same backing array in little-endian order, which is the byte order
        // feedBytes receives.
        ByteBuffer bytes = ByteBuffer.allocate(speech.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        bytes.asShortBuffer().put(speech);
        recognizer.feedBytes(bytes.array(), bytes.capacity());
        recognizer.stop();
        Wait.until(() -> texts.contains("|"));
        // The list itself is the failure message, so a miss shows everything that was recognized.
        assertTrue(texts.toString(), texts.get(0).toLowerCase().contains("tomorrow"));
    }

    /**
     * A row's holder that showed an installed, up-to-date model (no action) shows the pause action
     * again when it is bound for a model being downloaded.
     */
    @Test
    public void aReusedRowShowsTheDownloadAction() {
        STTModelActivity screen = Robolectric.buildActivity(STTModelActivity.class).setup().get();
        RecyclerView list = ((ViewPager) screen.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.recyclerView);
        Wait.until(() -> list.getAdapter().getItemCount() == 1);
        Wait.until(() -> RecognizerModeManager.getInstance().modeDir != null);
        OfflineSttModeAdapter adapter = (OfflineSttModeAdapter) list.getAdapter();
        RecordInfo item = adapter.manager.getModeAt(0);
        // Copies the listed item into a mode whose state is 5, the state the first test reaches
        // after unzipping.
        RecognizerMode mode = new RecognizerMode(item.id, item.name, item.path, item.state, item.tags, item.size, 5);
        // Stored under the item's own entry key, so binding position 0 picks up this mode, as the
        // first assertion confirms.
        RecognizerModeManager.getInstance().modesByKey.put(RecognizerModeManager.getInstance().entryKey(item), mode);
        // The holder is made and bound by hand rather than taken from the list, so the same holder
        // object is bound twice.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.ic_action).getVisibility());

        mode.setState(2);
        // Rebinding the same holder after the state change must set the action back to VISIBLE,
        // not leave the GONE from the first bind.
        adapter.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.ic_action).getVisibility());
    }

    @Test
    public void searchAndChooseAnOnlineLanguage() throws Exception {
        // Gives the account the thirty minutes that the page's "Remaining: 30 min" line must show.
        Recordings.signedInWithThirtyMinutes("GPA.0002", "t2");

        STTModelActivity screen = Robolectric.buildActivity(STTModelActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        // The pager builds page 1 only once the looper runs after setCurrentItem, so the looper is
        // idled before reading child 1.
        shadowOf(Looper.getMainLooper()).idle();
        View page = pager.getChildAt(1);
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // All six languages from the server must be listed, and the loading view hidden, before
        // the search.
        Wait.until(() -> list.getAdapter().getItemCount() == 6);
        assertEquals(View.GONE, page.findViewById(R.id.ll_loading).getVisibility());
        assertEquals("Remaining: 30 min", text(page, R.id.tv_surplus));

        ((EditText) page.findViewById(R.id.et_search)).setText("Kingdom");
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("English (United Kingdom)", text(row(list, 0), R.id.tv_title));
        row(list, 0).findViewById(R.id.state_view).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(1, RecognizerManager.getInstance().recognizerType);
        assertEquals("en-GB", RecognizerManager.getInstance().getActiveEngine().getLanguage());
        // The pick is stored in two places: the active engine's language and the model manager's
        // config.
        assertEquals("en-GB", SttModelManager.getInstance().config.getLanguage());
    }

    /**
     * With an online language chosen and the recognizer switched off, the switch turns it on again.
     */
    @Test
    public void theSwitchTurnsOnlineRecognitionBackOn() throws Exception {
        Recordings.signedInWithThirtyMinutes("GPA.0002", "t2");
        // Type 1 and an en-GB config are set before the screen is built, so the screen opens with
        // them and the switch starts unchecked.
        RecognizerManager.getInstance().setRecognizerType(1);
        SttModelManager.getInstance().setConfig(new RecognitionParams("en-GB", "English (United Kingdom)", 1, 1));

        STTModelActivity screen = Robolectric.buildActivity(STTModelActivity.class).setup().get();
        SwitchCompat recognizerSwitch = screen.findViewById(R.id.switchCompat);
        assertFalse(recognizerSwitch.isChecked());
        // One click must both check the switch and open the recognizer.
        recognizerSwitch.performClick();
        assertTrue(recognizerSwitch.isChecked());
        assertTrue(RecognizerManager.getInstance().recognizerOpen);
    }

    @Test
    public void theGuideShowsOnce() {
        STTModelActivity screen = Robolectric.buildActivity(STTModelActivity.class).setup().get();
        ViewGroup decor = (ViewGroup) screen.getWindow().getDecorView();
        // Two seconds of looper time let the delayed guide appear; it is taken as the decor's last
        // child, a spotlight holding the guide layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        SpotlightView spotlight = (SpotlightView) decor.getChildAt(decor.getChildCount() - 1);
        SimpleGuideLayout guide = (SimpleGuideLayout) spotlight.getChildAt(0);
        assertEquals(screen.getString(R.string.guide_tip_stt_switch), guide.tipText.getText().toString());

        guide.performClick();
        // After the click and another two seconds, the spotlight is detached from the window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(spotlight.getParent());
        // The default true given to getBoolean means a false can only come from a value written to
        // the preferences.
        assertFalse(screen.getSharedPreferences("guide_sp", 0).getBoolean("stt_switch", true));

        STTModelActivity again = Robolectric.buildActivity(STTModelActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup decor2 = (ViewGroup) again.getWindow().getDecorView();
        // No child of the second screen's decor may be a spotlight, since the stored flag must
        // keep the guide from showing again.
        for (int i = 0; i < decor2.getChildCount(); i++) {
            assertFalse(decor2.getChildAt(i) instanceof SpotlightView);
        }
        // The second screen is still built normally without the guide.
        assertNotNull(again.findViewById(R.id.switchCompat));
    }
}
