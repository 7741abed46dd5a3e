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

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import app.data.AppConfig;
import app.data.TagManager;
import app.media.wave.AppPrefs;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.dao.data.Audio;
import com.solvavan.superrecorder.helper.MyDatabase;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.Recordings;
import testutil.Wait;

/**
 * The recordings list on recordings the test saves: sort, tag filter, selection, the item menu
 * (share, delete, rename with a tag, lock), and import.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAudioActivityTest {
    /**
     * Set up by open(); each test opens its own screen.
     */
    MyAudioActivity activity;
    RecyclerView list;

    @Before
    public void setUp() {
        Recordings.reset();
    }

    @After
    public void tearDown() {
        Recordings.reset();
    }

    void open() {
        activity = Robolectric.buildActivity(MyAudioActivity.class).setup().get();
        list = activity.findViewById(R.id.rv_audios);
        // The titles are read once so the rows are bound before a test touches them.
        Recordings.titles(list);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so the
     * titles are read first.
     */
    View row(int position) {
        Recordings.titles(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Opens the item menu of a row and picks an entry by its title.
     */
    void menu(int position, int titleRes) {
        Recordings.pickMenuEntry(row(position).findViewById(R.id.ic_item_more), activity.getString(titleRes));
    }

    /**
     * Runs the query on a separate thread and blocks until the result comes back.
     */
    static List<Audio> rows() throws Exception {
        return Executors.newSingleThreadExecutor()
                .submit(() -> MyDatabase.getDatabase(App.instance).audioDao().getAll()).get();
    }

    @Test
    public void sortFilterByTagAndDeleteASelection() throws Exception {
        List<File> files = Recordings.saved("meeting", "lecture", "call");
        TagManager.Tag work = TagManager.getInstance().addTag("Work");
        // The recording is renamed to its own name, only to attach the tag to it.
        AppConfig.getInstance().rename(2, "meeting", work.id);
        open();
        // Three recordings with no tag filter: all are listed.
        assertEquals(Arrays.asList("call", "lecture", "meeting"), Recordings.titles(list));

        // Sort: longest first, then name Z-A
        activity.findViewById(R.id.ic_sort).performClick();
        // Entry 4 of the sort dialog is longest first; it leaves the order unchanged here.
        latest().getListView().performItemClick(null, 4, 4);
        assertEquals(Arrays.asList("call", "lecture", "meeting"), Recordings.titles(list));
        activity.findViewById(R.id.ic_sort).performClick();
        // Entry 3 is name Z-A, which reverses the list.
        latest().getListView().performItemClick(null, 3, 3);
        assertEquals(Arrays.asList("meeting", "lecture", "call"), Recordings.titles(list));

        // Filter by the tag: only the tagged recording, the tag bar names it; clearing shows all
        activity.findViewById(R.id.ic_filter).performClick();
        // Each tag entry in the filter dialog carries its tag id as its view tag.
        TextView tagItem = latest().findViewById(R.id.ll_root).findViewWithTag(work.id);
        tagItem.performClick();
        assertEquals(Arrays.asList("meeting"), Recordings.titles(list));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_tag).getVisibility());
        assertEquals("Work", ((TextView) activity.findViewById(R.id.tv_tag)).getText().toString());
        activity.findViewById(R.id.ic_clear).performClick();
        assertEquals(3, Recordings.titles(list).size());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_tag).getVisibility());

        // A long press selects; the check box of a second row adds it; delete asks, then removes both
        row(0).performLongClick();
        ((AppCompatCheckBox) row(2).findViewById(R.id.checkbox)).setChecked(true);
        // The title counts the selected rows: one from the long press, one from the check box.
        assertEquals(activity.getString(R.string.select) + " (2)", activity.getTitle().toString());
        // Trim stays disabled while more than one row is selected.
        assertFalse(activity.findViewById(R.id.ic_trim).isEnabled());
        activity.findViewById(R.id.ic_delete).performClick();
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Recordings.finishWork();
        assertEquals(Arrays.asList("lecture"), Recordings.titles(list));
        // "meeting" and "call" are gone from disk and from the database; "lecture" is kept.
        assertFalse(files.get(0).exists());
        assertFalse(files.get(2).exists());
        assertTrue(files.get(1).exists());
        assertEquals(1, rows().size());
        // After the delete, selection mode ends and the title returns to the app name.
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());
    }

    @Test
    public void shareAndDeleteFromTheItemMenu() throws Exception {
        List<File> files = Recordings.saved("memo", "interview");
        open();

        menu(0, R.string.share);
        // The share is started through the application, so the chooser is read from the
        // application's shadow.
        Intent chooser = shadowOf(App.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is shared as a content URI from the app's file provider, not as a file path.
        assertEquals("content", stream.getScheme());
        assertEquals("com.jkeasyvoice.recorder.fileprovider", stream.getAuthority());
        // Row 0 is "interview", since the list puts it before "memo".
        assertTrue(stream.getPath().endsWith("interview.wav"));

        menu(0, R.string.delete);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Recordings.finishWork();
        assertEquals(activity.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        // Deleting row 0 leaves only "memo".
        assertEquals(Arrays.asList("memo"), Recordings.titles(list));
        assertFalse(files.get(1).exists());
        assertEquals(1, rows().size());
    }

    @Test
    public void renameWithANewTag() throws Exception {
        List<File> files = Recordings.saved("voice");
        open();

        menu(0, R.string.rename_title);
        AlertDialog rename = latest();
        ((EditText) rename.findViewById(R.id.et_title)).setText("Plans");
        rename.findViewById(R.id.tag_click_view).performClick();
        AlertDialog tags = latest();
        // The add button opens a name field; the new tag is selected, then confirmed
        ((android.view.ViewGroup) tags.findViewById(R.id.ll_root)).getChildAt(1).performClick();
        AlertDialog name = latest();
        ((EditText) name.findViewById(R.id.et_title)).setText("Ideas");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each nested dialog hands its result back through the main looper, which is idled after
        // each confirm.
        shadowOf(Looper.getMainLooper()).idle();
        tags.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Ideas", ((TextView) rename.findViewById(R.id.tv_tag)).getText().toString());
        rename.findViewById(R.id.tv_save).performClick();
        Recordings.finishWork();

        assertEquals(activity.getString(R.string.dialog_rename_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Plans"), Recordings.titles(list));
        assertEquals("Ideas", ((TextView) row(0).findViewById(R.id.tv_tag)).getText().toString());
        // The save renames the file on disk. The old name disappears and the database row points
        // at "Plans.wav".
        assertFalse(files.get(0).exists());
        File renamed = new File(files.get(0).getParentFile(), "Plans.wav");
        assertTrue(renamed.exists());
        Audio stored = rows().get(0);
        assertEquals(renamed.getAbsolutePath(), stored.getPath());
        // The recording's tags field holds the id of the new tag, the only one there is.
        assertEquals(TagManager.getInstance().tags.get(0).id, stored.getTags());
        // The tag file is created in "db", next to the recordings folder.
        assertTrue(new File(files.get(0).getParentFile().getParentFile(), "db/tags").exists());
    }

    @Test
    public void importAnAudioFileFromTheDocumentPicker() throws Exception {
        open();
        // Made by the helper, then moved into the cache so the picked file lies outside the
        // recordings folder.
        File picked = Recordings.wav("from_elsewhere", 1200);
        File outside = new File(App.instance.getCacheDir(), "birdsong.wav");
        assertTrue(picked.renameTo(outside));

        shadowOf(activity).clickMenuItem(R.id.action_import);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        // The picker's answer is a file URI pointing to that file.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(outside)));
        // The import runs in the background, so the test waits until one recording is counted.
        Wait.until(() -> AppConfig.getInstance().getRecordingCount() == 1);

        assertEquals(Arrays.asList("birdsong"), Recordings.titles(list));
        Audio stored = rows().get(0);
        File copy = new File(stored.getPath());
        // The app stores a copy with the same name and length, and the picked file stays where it
        // was.
        assertEquals("birdsong.wav", copy.getName());
        assertTrue(copy.exists());
        assertEquals(outside.length(), copy.length());
        assertTrue(outside.exists());
    }

    @Test
    public void lockAndUnlockFromTheList() throws Exception {
        Recordings.saved("diary");
        // A subscription is recorded before the list opens.
        AppPrefs.getInstance().setSubscription("GPA.1", "token-1");
        open();

        // Locking asks for a first password and its protection answer
        menu(0, R.string.lock_audio);
        // The first entry is submitted with its button. The repeat and the protection answer
        // follow.
        type("2468").findViewById(R.id.btn_submit).performClick();
        type("2468");
        answer("Dune");
        Recordings.finishWork();
        assertEquals(activity.getString(R.string.lock_audio_success), ShadowToast.getTextOfLatestToast());
        // A locked row gets a foreground on its cover, and its database state becomes 1.
        assertNotNull(row(0).findViewById(R.id.ic_cover).getForeground());
        assertEquals(1, rows().get(0).getState());

        // Opening a locked recording asks for the password first
        row(0).performClick();
        // A locked recording starts nothing until the password is typed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        type("2468");
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayActivity.class.getName(), play.getComponent().getClassName());

        // Unlocking needs the password too, then the lock is gone
        menu(0, R.string.unlock_audio);
        type("2468");
        Recordings.finishWork();
        assertEquals(activity.getString(R.string.unlock_audio_success), ShadowToast.getTextOfLatestToast());
        assertNull(row(0).findViewById(R.id.ic_cover).getForeground());
        // Unlocking takes the cover foreground away and sets the state back to 0.
        assertEquals(0, rows().get(0).getState());
    }

    @Test
    public void aNameInUseOrAMissingFileIsRefused() throws Exception {
        List<File> files = Recordings.saved("talk", "song");
        open();

        // Renaming onto another recording's name fails and changes nothing
        menu(0, R.string.rename_title);
        AlertDialog rename = latest();
        ((EditText) rename.findViewById(R.id.et_title)).setText("talk");
        // "talk" is the other recording's name, so the rename must fail.
        rename.findViewById(R.id.tv_save).performClick();
        assertEquals(activity.getString(R.string.dialog_rename_fail), ShadowToast.getTextOfLatestToast());
        // Neither the list nor the file of "song" changes.
        assertEquals(Arrays.asList("song", "talk"), Recordings.titles(list));
        assertTrue(files.get(1).exists());

        // A recording whose file is gone only offers to remove the entry
        assertTrue(files.get(0).delete());
        row(1).performClick();
        // A missing file opens no player; a dialog offers to remove the entry instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.file_not_exists),
                ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
        // Confirming removes the entry from the list and from the database.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Recordings.finishWork();
        assertEquals(Arrays.asList("song"), Recordings.titles(list));
        assertEquals(1, rows().size());
    }
}
