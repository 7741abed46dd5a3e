/*
 * Saves recordings through the Recordings helper, opens the search screen, types queries into its
 * search box and reads back the listed titles, the title count and the highlight spans. The first
 * test then uses one result's item menu to rename it, lock and unlock it through PIN dialogs, and
 * delete it, checking toasts, files and stored records. The second test stores a transcript beside
 * a recording and reloads the app's records, so that a word of the transcript alone finds it. Each
 * test sets the activity and list fields that menu() reads, and Recordings.reset runs before and
 * after each test.
 */
package com.solvavan.superrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Recordings.latest;
import static testutil.PasswordInput.answer;
import static testutil.PasswordInput.type;

import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppConfig;
import app.data.TagManager;
import app.data.sign.SpeechSegment;
import app.media.wave.AppPrefs;

import com.jkeasyvoice.recorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.Recordings;

/**
 * Search by name and transcript over recordings the test saves, and the item actions on a result.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchAudioActivityTest {
    SearchAudioActivity activity;
    RecyclerView list;

    @Before
    public void setUp() {
        Recordings.reset();
    }

    @After
    public void tearDown() {
        Recordings.reset();
    }

    /**
     * Reads the titles first, as the tests do before touching rows, then opens the more menu of
     * the row at that adapter position and picks the entry with that title. The activity and list
     * fields must already be set; a position with no laid-out holder fails with a null holder.
     */
    void menu(int position, int titleRes) {
        Recordings.titles(list);
        Recordings.pickMenuEntry(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ic_item_more),
                activity.getString(titleRes));
    }

    @Test
    public void searchRenameLockAndDeleteAResult() throws Exception {
        List<File> files = Recordings.saved("Team meeting", "lecture", "meeting notes");
        TagManager.Tag work = TagManager.getInstance().addTag("Work");
        // Gives the recording at index 0 the Work tag under its current name; the rename below
        // must keep this tag.
        AppConfig.getInstance().rename(0, "meeting notes", work.id);
        activity = Robolectric.buildActivity(SearchAudioActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_audios);
        assertEquals(3, Recordings.titles(list).size());

        // Matching ignores case; the match is highlighted in each title
        ((EditText) activity.findViewById(R.id.et_search)).setText("MEET");
        // Upper-case "MEET" matches "meeting notes" and "Team meeting" but not "lecture", and the
        // search title shows that count of 2.
        assertEquals(Arrays.asList("meeting notes", "Team meeting"), Recordings.titles(list));
        assertEquals(activity.getString(R.string.search) + " (2)", activity.getTitle().toString());
        Spanned title = (Spanned) ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText();
        BackgroundColorSpan[] spans = title.getSpans(0, title.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        // Row 1 is "Team meeting"; the match "meet" follows the five characters of "Team ", so its
        // single span starts at 5.
        assertEquals(5, title.getSpanStart(spans[0]));
        ((EditText) activity.findViewById(R.id.et_search)).setText("nothing like it");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fl_empty).getVisibility());
        ((EditText) activity.findViewById(R.id.et_search)).setText("meet");

        // Rename a result: the name changes, the tag stays
        menu(0, R.string.rename_title);
        AlertDialog rename = latest();
        ((EditText) rename.findViewById(R.id.et_title)).setText("meeting minutes");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast, title and file are checked only after Recordings.finishWork returns.
        Recordings.finishWork();
        assertEquals(activity.getString(R.string.dialog_rename_success), ShadowToast.getTextOfLatestToast());
        assertEquals("meeting minutes", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(work.id, AppConfig.getInstance().getItem(0).getTags());
        // The file is renamed in place, in the same folder as the saved files.
        assertTrue(new File(files.get(2).getParentFile(), "meeting minutes.wav").exists());

        // Lock and unlock a result
        AppPrefs.getInstance().setSubscription("GPA.1", "token-1");
        menu(1, R.string.lock_audio);
        // The PIN is typed and submitted, typed a second time, then an answer is given; unlocking
        // below asks only for the PIN once.
        type("1357").findViewById(R.id.btn_submit).performClick();
        type("1357");
        answer("Dune");
        Recordings.finishWork();
        assertEquals(activity.getString(R.string.lock_audio_success), ShadowToast.getTextOfLatestToast());
        // The rows are read again before checking the cover, whose foreground is set while locked
        // and null once unlocked.
        Recordings.titles(list);
        assertNotNull(list.getChildAt(1).findViewById(R.id.ic_cover).getForeground());
        menu(1, R.string.unlock_audio);
        type("1357");
        Recordings.finishWork();
        assertEquals(activity.getString(R.string.unlock_audio_success), ShadowToast.getTextOfLatestToast());
        Recordings.titles(list);
        assertNull(list.getChildAt(1).findViewById(R.id.ic_cover).getForeground());

        // Delete a result: gone from the results and from the recordings
        menu(1, R.string.delete);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Recordings.finishWork();
        // Deleting row 1 leaves only "meeting minutes"; its file is gone, and 3 saved minus 1
        // leaves a count of 2.
        assertEquals(Arrays.asList("meeting minutes"), Recordings.titles(list));
        assertFalse(files.get(0).exists());
        assertEquals(2, AppConfig.getInstance().getRecordingCount());
    }

    @Test
    public void searchFindsAWordOfTheTranscript() throws Exception {
        // A recording whose transcript says "budget", which its name does not; its text is saved
        // beside it and read back when the app starts again
        File monday = Recordings.wav("Monday", 2000);
        // The transcript holds "Budget" with a capital letter, so the lower-case query below also
        // tests that case is ignored in transcripts.
        ArrayList<SpeechSegment> said = new ArrayList<>(Arrays.asList(SpeechSegment.parse("0,1500:We agreed on the Budget today")));
        AppConfig.getInstance().saveRecordInfo(monday.getAbsolutePath(), 2000, monday.lastModified(), null, said, 0, 0);
        Recordings.saved("Budget review", "Tuesday");
        File text = new File(monday.getParentFile(), "Monday.wav.text");
        // Waits for the transcript file to be written before reset, so that reloading the records
        // can read it.
        testutil.Wait.until(() -> text.length() > 0);
        Recordings.reset();
        AppConfig.getInstance();
        Recordings.finishWork();

        activity = Robolectric.buildActivity(SearchAudioActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_audios);
        ((EditText) activity.findViewById(R.id.et_search)).setText("budget");
        // "budget" finds Monday by its transcript and "Budget review" by its name, listed in that
        // order.
        assertEquals(Arrays.asList("Monday", "Budget review"), Recordings.titles(list));
        ((EditText) activity.findViewById(R.id.et_search)).setText("tuesday");
        // "tuesday" matches only the name, so the two budget results drop out.
        assertEquals(Arrays.asList("Tuesday"), Recordings.titles(list));
    }
}
