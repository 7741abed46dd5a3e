/*
 * Shows one feedback conversation's messages and lets the user reply with text or pictures. The
 * Conversation arrives as a Parcelable extra. Without it the activity finishes, and controller,
 * adapter and messageList stay null, which is why onResult and onDestroy check for null. A
 * FeedbackThreadList keyed by the feed id backs the MessageAdapter, and its DetailLoader poll task
 * is started here and cancelled in onDestroy. Change notifications come back through onResult,
 * which redraws the list and decides whether to scroll to the last message.
 */
package com.welnedor.feedbacklib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnedor.feedbacklib.R;

import app.feedback.adapter.MessageAdapter;
import app.feedback.client.FeedbackThreadList;
import app.feedback.client.DetailLoader;
import app.feedback.client.ResultCallback;
import app.feedback.model.Conversation;
import app.feedback.model.FeedbackCategory;
import app.media.PicturePicker;
import app.feedback.ui.MessageCloseListener;
import app.feedback.ui.MessageFileSelectListener;
import app.feedback.ui.MessageImageClickListener;

import java.util.ArrayList;

/**
 * 对话消息列表界面
 *
 */
public class MessageActivity extends BaseActivity implements ResultCallback<Integer>, View.OnClickListener {
    public RecyclerView messageList;
    public EditText messageInput;
    public FeedbackThreadList controller;
    public MessageAdapter adapter;
    public PicturePicker picturePicker;
    /**
     * True until the first result, which jumps to the bottom without animation. Later results
     * scroll smoothly, and only when they pass a value other than null or -1.
     */
    public boolean scrollPending = true;

    /**
     * The conversation travels under the "conversation" key that onCreate reads back.
     */
    public static void start(Activity context, Conversation conversation) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.putExtra("conversation", conversation);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new MessageCloseListener(this));
        Conversation conversation = getIntent().getParcelableExtra("conversation");
        if (conversation != null) {
            // Category ids use the same 1-based scheme as the feedback form. A conversation with
            // category 2 and the array [A, B, C] gets the title "B".
            String[] categories = getResources().getStringArray(R.array.feedback_category);
            ArrayList<FeedbackCategory> categoryList = new ArrayList<FeedbackCategory>(categories.length);
            for (int i = 0; i < categories.length; i++) {
                FeedbackCategory category = new FeedbackCategory();
                category.id = i + 1;
                category.text = categories[i];
                categoryList.add(category);
            }

            int nameId = getResources().getIdentifier("app_name", "string",
                    getPackageName());
            // This is the title fallback when no category matches: the app name if the resource
            // exists, otherwise an empty string.
            String appName = nameId == 0 ? "" : getString(nameId);

            int categoryId = conversation.getCategory();
            for (FeedbackCategory category : categoryList) {
                if (categoryId == category.id) {
                    appName = category.text;
                    break;
                }
            }
            setTitle(appName);
            controller = new FeedbackThreadList(conversation.getFeedId());
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);

            messageList = findViewById(R.id.recyclerView);
            messageList.setLayoutManager(layoutManager);
            adapter = new MessageAdapter(this, controller);
            messageList.setAdapter(adapter);

            // Data changes from the controller arrive in onResult.
            controller.changeListener = this;
            // 立即开始轮询消息
            DetailLoader poller = controller.detailLoader;
            // Removing before posting keeps at most one pollTask queued, and posting starts
            // polling right away rather than after a delay.
            poller.handler.removeCallbacks(poller.pollTask);
            poller.handler.post(poller.pollTask);

            messageInput = findViewById(R.id.et_content);
            findViewById(R.id.ic_add).setOnClickListener(this);
            findViewById(R.id.btn_submit).setOnClickListener(this);

            adapter.listener = new MessageImageClickListener(this);
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // controller is null when onCreate finished early for a missing conversation.
        if (controller != null) {
            controller.changeListener = null;
            DetailLoader poller = controller.detailLoader;
            // Both listeners are cleared and the pending poll is removed, so the loader stops
            // calling back after teardown.
            poller.listener = null;
            poller.handler.removeCallbacks(poller.pollTask);
        }
    }

    @Override
    public void onResult(Integer data) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            if (scrollPending) {
                scrollPending = false;
                // With 5 items this jumps to position 4. An empty list would give -1.
                messageList.scrollToPosition(adapter.getItemCount() - 1);
            } else {
                if (data != null && data != -1) {
                    scrollPending = false;
                    messageList.smoothScrollToPosition(adapter.getItemCount() - 1);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.ic_add == id) {
            if (picturePicker == null) {
                picturePicker = new PicturePicker(this);
                picturePicker.callback = new MessageFileSelectListener(this);
            }
            picturePicker.openGallery();

        } else if (R.id.btn_submit == id) {
            String input = messageInput.getText().toString();
            // Empty input sends nothing and leaves the keyboard as it is.
            if (TextUtils.isEmpty(input)) {
                return;
            }
            // initAppender runs before the new item is added, and the input is cleared only after
            // the item is queued.
            controller.initAppender();
            controller.addItem(controller.appender.appendText(input));
            messageInput.setText("");
            // The keyboard is hidden only when the input is the active view, and only after the
            // text has been queued and cleared.
            InputMethodManager manager = (InputMethodManager) messageInput.getContext()
                    .getSystemService(INPUT_METHOD_SERVICE);
            if (manager != null && manager.isActive(messageInput)) {
                manager.hideSoftInputFromWindow(messageInput.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (picturePicker != null) {
            picturePicker.onActivityResult(requestCode, resultCode, data);
        }
    }
}
