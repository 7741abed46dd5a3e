/*
 * Drives the tag management screen under Robolectric and checks both the visible list and the tags
 * file under the recorder root after each change. The first test opens the screen from the tag
 * picker's settings icon, adds two tags, renames one and deletes the other. The second test seeds
 * the file, adds a tag through the singleton, deletes both tags on the screen, then drops the
 * singleton so the file is read again. The static helpers name and clickPopup are also called from
 * RecorderActivityTest to drive its mark menu.
 */
package com.solvavan.superrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testutil.Recordings.latest;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.data.TagManager;
import app.dialog.TagSelectDialog;
import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import testutil.Recordings;

/**
 * Tags added, renamed and deleted on the tag screen, as the tag file keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerTagActivityTest {

    /**
     * Recordings.reset runs both before and after each test, so these tests do not depend on the
     * order they run in.
     */
    @Before
    public void setUp() {
        Recordings.reset();
    }

    @After
    public void tearDown() {
        Recordings.reset();
    }

    /**
     * Fills the title field of the newest dialog and presses its positive button; finishWork
     * follows so the callers' checks on the list and the file see the saved result.
     */
    static void name(String text) {
        AlertDialog dialog = latest();
        ((EditText) dialog.findViewById(R.id.et_title)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Recordings.finishWork();
    }

    /**
     * Entries are stored as id>>name joined by ",,", as the asserts show, and the text is empty
     * once every tag is deleted.
     */
    static String tagFile() {
        return AppUtils.readFileText(new File(AppUtils.getRecorderRoot(), "db/tags"));
    }

    @Test
    public void addRenameAndDeleteTags() {
        // The tag picker's settings icon opens the screen
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Only the dialog's settings icon is used here; its click is expected to start the manager
        // screen, which is captured as the next started activity.
        new TagSelectDialog(host, null, false).show();
        latest().findViewById(R.id.ic_setting).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        // The screen is built from the intent the icon started, so any extras that intent carries
        // reach the screen's setup.
        ManagerTagActivity screen = Robolectric.buildActivity(ManagerTagActivity.class, open).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);

        screen.findViewById(R.id.tv_add).performClick();
        name("Work");
        screen.findViewById(R.id.tv_add).performClick();
        name("Family");
        // Two rows after two adds, with the later tag first: the list shows the newest tag on top.
        assertEquals(2, Recordings.titlesOf(list, R.id.tv_tag).size());
        assertEquals("Family", Recordings.titlesOf(list, R.id.tv_tag).get(0));
        // Index 1 is Work because the in-memory list is also newest first, while the file keeps
        // Work before Family, in the order the tags were added.
        TagManager.Tag work = TagManager.getInstance().tags.get(1);
        assertEquals(work.id + ">>Work,," + TagManager.getInstance().tags.get(0).id + ">>Family", tagFile());

        // Rename "Work" from its row's menu
        list.getChildAt(1).performClick();
        // The row click shows a popup menu; the rename entry is picked by its string resource, and
        // name fills the rename dialog.
        clickPopup(R.string.rename_title);
        name("Office");
        assertEquals("Office", Recordings.titlesOf(list, R.id.tv_tag).get(1));
        assertEquals("Office", TagManager.getInstance().getTagName(work.id));
        // Only contains is checked, because the file still holds Family as well.
        assertEquals(true, tagFile().contains(work.id + ">>Office"));

        // Delete "Family"
        list.getChildAt(0).performClick();
        clickPopup(R.string.delete);
        Recordings.finishWork();
        assertEquals(1, Recordings.titlesOf(list, R.id.tv_tag).size());
        // Only Office remains and it keeps Work's id, so renaming does not change a tag's id.
        assertEquals(work.id + ">>Office", tagFile());
    }

    @Test
    public void aTagAddedAsTheSavedOnesAreReadIsKeptAndDeletedTagsStayDeleted() {
        // The file is written directly before the singleton reads it, and addTag runs before
        // finishWork, so the add overlaps the read of the saved tags; the expected text keeps the
        // seeded entry first and appends Home.
        File file = new File(AppUtils.getRecorderRoot(), "db/tags");
        file.getParentFile().mkdirs();
        AppUtils.writeStringToFile("1700000000000>>Old", file, false);
        TagManager.Tag home = TagManager.getInstance().addTag("Home");
        Recordings.finishWork();
        assertEquals("1700000000000>>Old,," + home.id + ">>Home", tagFile());

        // Delete both on the tag screen
        ManagerTagActivity screen = Robolectric.buildActivity(ManagerTagActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Home is listed above Old, newest first as in the first test.
        assertEquals(Arrays.asList("Home", "Old"), Recordings.titlesOf(list, R.id.tv_tag));
        // Each pass deletes row 0, which after the first delete is the remaining tag, so two
        // passes clear both.
        for (int i = 0; i < 2; i++) {
            list.getChildAt(0).performClick();
            clickPopup(R.string.delete);
            Recordings.finishWork();
        }
        assertEquals("", tagFile());

        // The app started again reads none back
        TagManager.instance = null;
        // Clearing the static instance makes getInstance build a fresh manager that reads the file
        // again; zero tags shows the deletions were written, not only held in memory.
        TagManager.getInstance();
        Recordings.finishWork();
        assertEquals(0, TagManager.getInstance().tags.size());
    }

    /**
     * Picks an entry of the row menu that shows last.
     */
    static void clickPopup(int titleRes) {
        // Idling the main looper first lets the row click's popup show before the latest popup
        // window is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The popup's content view is searched for its ListView, whose items are the menu's
        // MenuItems.
        ListView entries = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        String title = RuntimeEnvironment.getApplication().getString(titleRes);
        // Entries are matched by title text, not by position; a title not found fails the test
        // with an AssertionError.
        for (int i = 0; i < entries.getCount(); i++) {
            if (title.equals(((MenuItem) entries.getItemAtPosition(i)).getTitle().toString())) {
                entries.performItemClick(null, i, i);
                // Idling again runs the work the chosen entry posts before the caller continues.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no entry " + title);
    }

    /**
     * Depth-first search through the view tree: returns the first ListView found, or null when the
     * tree holds none.
     */
    static ListView find(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
