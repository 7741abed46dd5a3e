/*
 * Runs the feedback flow end to end against a LocalServer. FeedbackManager opens the form, and the
 * test fills in a category, text, contact and one picked picture, then submits. It then checks
 * what the server's feedback service stored. A reply made on the server side is followed into
 * MessageActivity, whose rows, time labels, picture preview and answer box are checked.
 * ConversationActivity is expected to list exactly one conversation.
 */
package com.welnedor.feedbacklib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.feedback.FeedbackManager;

import com.jkeasyvoice.recorder.R;
import com.welnedor.feedbacklib.activity.ConversationActivity;
import com.welnedor.feedbacklib.activity.FeedbackActivity;
import com.welnedor.feedbacklib.activity.MessageActivity;
import com.welnedor.feedbacklib.activity.PreviewPictureActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import server.FeedbackService;
import server.LocalServer;
import testutil.Recordings;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * A new server is made for each test in setUp and stopped in tearDown.
     */
    LocalServer server;

    @Before
    public void setUp() throws Exception {
        // nothing an earlier test left in the app's dispatcher or singletons
        Recordings.reset();
        server = new LocalServer();
        // Set before FeedbackManager is initialised; the checks below read what the local server
        // received, so the app's requests have to reach this URL.
        System.setProperty("app.feedback.base", server.url());
        // Dropping the singleton makes getInstance build a new manager, initialised with this
        // test's values rather than an earlier test's.
        FeedbackManager.instance = null;
        FeedbackManager.getInstance().init(RuntimeEnvironment.getApplication(), "https://api.service.example",
                "YOUR_APP_ID", "device-1", Locale.ENGLISH, "google_play", 1, "1.0");
    }

    @After
    public void tearDown() {
        server.stop();
        // Cleared so no later test in the same JVM points at the stopped server.
        System.clearProperty("app.feedback.base");
    }

    @Test
    public void submitFeedbackThenReadAndAnswerTheReply() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FeedbackManager.getInstance().openFeedback(host);
        Intent open = shadowOf(host).getNextStartedActivity();
        FeedbackActivity form = Robolectric.buildActivity(FeedbackActivity.class, open).setup().get();
        ((RadioGroup) form.findViewById(R.id.rg_category)).check(3);
        ((EditText) form.findViewById(R.id.et_content)).setText("The timer stops at one hour");
        ((EditText) form.findViewById(R.id.et_contact)).setText("me@mail.example");
        // The add icon starts an activity for a result, and the test answers it by hand below
        // instead of running a picker.
        form.findViewById(R.id.ic_add).performClick();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        // Five bytes are written, matching the check below that the server stored a 5-byte p1.jpg.
        Files.write(picture.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        ShadowActivity.IntentForResult pick = shadowOf(form).getNextStartedActivityForResult();
        // The picture's file Uri comes back as a RESULT_OK picker result, as if the user had
        // chosen it.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        LinearLayout pictures = form.findViewById(R.id.ll_pictures);
        // The picture loads asynchronously, so the test waits for the row to hold two child views
        // before submitting.
        Wait.until(() -> pictures.getChildCount() == 2);
        form.findViewById(R.id.btn_submit).performClick();

        // The form finishes itself after submitting, so isFinishing marks the point at which the
        // server holds the feed.
        Wait.until(form::isFinishing);
        FeedbackService.Feed feed = server.feedback.feeds.get("f1");
        assertEquals(3, feed.category);
        assertEquals("me@mail.example", feed.contact);
        assertEquals("The timer stops at one hour", feed.messages.get(0).content);
        assertEquals(1, feed.messages.get(0).images.size());
        assertEquals(5, server.feedback.files.get("p1.jpg").length);

        // After the reply, the form's next started activity is taken as the intent that opens the
        // message thread.
        server.feedback.reply("f1", "Fixed in the next version");
        Intent thread = shadowOf(form).getNextStartedActivity();
        MessageActivity messages = Robolectric.buildActivity(MessageActivity.class, thread).setup().get();
        RecyclerView list = messages.findViewById(R.id.recyclerView);
        // Three rows are expected: the submitted text, its picture and the server's reply.
        Wait.until(() -> list.getAdapter().getItemCount() == 3);
        // The list has no child views until it is measured and laid out; the 4000-pixel height
        // gives all three rows room, so getChildAt finds each one.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        // one date above the thread: the picture and the reply came the same day
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.tv_time).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.tv_time).getVisibility());
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.tv_time).getVisibility());
        // The first row's image opens the picture preview.
        list.getChildAt(0).findViewById(R.id.imageView).performClick();
        assertEquals(PreviewPictureActivity.class.getName(),
                shadowOf(messages).getNextStartedActivity().getComponent().getClassName());

        ((EditText) messages.findViewById(R.id.et_content)).setText("Thanks");
        messages.findViewById(R.id.btn_submit).performClick();
        // A third stored message means the answer was saved after the original and the reply.
        Wait.until(() -> feed.messages.size() == 3);
        assertEquals("Thanks", feed.messages.get(2).content);

        ConversationActivity history = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        RecyclerView conversations = history.findViewById(R.id.recyclerView);
        // The adapter may still be null while the history loads, so the test checks it before
        // counting.
        Wait.until(() -> conversations.getAdapter() != null && conversations.getAdapter().getItemCount() == 1);
        // The conversation is filed under the device id that was passed to init.
        assertTrue(feed.userId.equals("device-1"));
    }
}
