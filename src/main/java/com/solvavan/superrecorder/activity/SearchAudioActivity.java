/*
 * Searches the shared recording list and runs item actions on the matches. Each keystroke refills
 * the shared searchResults list from allItems, matching titles and transcripts, and the list
 * listener refreshes the adapter, title count and empty view. onAction checks that the file exists
 * and, for a locked recording, asks for the password first; the pending action then runs when the
 * session calls onRecordReady. onAudioAction maps an action id to playback, rename, volume, trim,
 * voice change, lock, unlock, share or delete. Shared config state and session callbacks set here
 * are cleared on leaving, and lock results redraw the tapped row.
 */
package com.solvavan.superrecorder.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.view.LinearLayoutManagerWrapper;

import app.util.pair.IntPairCheck;
import app.adapter.HighlightSearchAdapter;
import app.dialog.BaseDialog;
import app.dialog.CheckBoxDialog;
import app.dialog.DialogCallback;
import app.dialog.PasswordDialog;
import app.dialog.SimpleRenameDialog;
import app.data.AppConfig;
import app.data.SpeechSession;
import app.data.StateListener;
import app.data.edit.RecordingItem;
import app.media.wave.PermissionHelper;

import java.io.File;
import java.util.ArrayList;

public class SearchAudioActivity extends BaseActivity implements IntPairCheck, AppConfig.ListListener, StateListener, SpeechSession.RecordCallback {

    /**
     * Reports item taps back through onAction and highlights the current query.
     */
    public HighlightSearchAdapter adapter;
    public AppConfig audioManager;
    public View emptyView;
    public View clearButton;
    /**
     * Adapter position of the last accepted action; -1 makes onLockChanged ignore results.
     */
    public int selectedPosition = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_audio);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.search);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        emptyView = findViewById(R.id.fl_empty);
        clearButton = findViewById(R.id.ic_clear);
        RecyclerView audiosView = findViewById(R.id.rv_audios);
        EditText searchView = findViewById(R.id.et_search);
        audioManager = AppConfig.getInstance();
        // Resets the shared config's sort mode to 0 every time this screen opens.
        audioManager.sortMode = 0;

        audiosView.setLayoutManager(new LinearLayoutManagerWrapper(this));
        adapter = new HighlightSearchAdapter(this);
        adapter.itemListener = this;
        audiosView.setAdapter(adapter);
        // Creates the shared result list if needed, then fills it with every item so the screen
        // opens listing everything.
        if (audioManager.searchResults == null) {
            audioManager.searchResults = new ArrayList<>();
        }
        audioManager.listListener = this;
        audioManager.searchResults.clear();
        audioManager.searchResults.addAll(audioManager.allItems);
        // listListener was just set to this activity, so this call runs refreshList, updating the
        // count in the title and the empty view.
        AppConfig.ListListener listListener = audioManager.listListener;
        if (listListener != null) {
            listListener.refreshList();
        }

        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Lowercasing both the query and the title makes matching ignore case; e.g. "Meet"
                // matches a title "Team meeting".
                String query = s.toString().toLowerCase();
                adapter.query = query != null ? query : "";
                ArrayList<RecordingItem> results = audioManager.searchResults;
                if (results != null) {
                    results.clear();
                    // An empty query lists every item again.
                    if (TextUtils.isEmpty(query)) {
                        audioManager.searchResults.addAll(audioManager.allItems);
                    } else {
                        for (RecordingItem item : audioManager.allItems) {
                            // The query is matched against the name (getTitle()) and the transcript.
                            if (item.getTitle().toLowerCase().contains(query) || item.hasText(query)) {
                                audioManager.searchResults.add(item);
                            }
                        }
                    }
                    AppConfig.ListListener listListener = audioManager.listListener;
                    if (listListener != null) {
                        listListener.refreshList();
                    }
                }
                // The clear button is visible and clickable only while the field holds text.
                int length = query.length();
                if (length == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                    clearButton.setClickable(false);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    clearButton.setClickable(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        AppUtils.requestFocusAndShowKeyboard(searchView);
        clearButton.setOnClickListener(v -> {
            // Emptying the text fires onTextChanged, which restores the full list and hides the
            // clear button.
            searchView.setText("");
            AppUtils.hideKeyboard(searchView);
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the shared results and detaches the listener on leaving; onDestroy does the same,
        // so leaving by other routes is covered too.
        ArrayList<RecordingItem> results = audioManager.searchResults;
        if (results != null) {
            audioManager.listListener = null;
            results.clear();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ArrayList<RecordingItem> results = audioManager.searchResults;
        if (results != null) {
            audioManager.listListener = null;
            results.clear();
        }
        final SpeechSession speechSession = SpeechSession.getInstance();
        // Drops the session references set by onAction and onAudioAction so the session does not
        // call this finished screen.
        speechSession.listener = null;
        speechSession.recordCallback = null;
    }

    @Override
    public boolean onAction(final int position, final int actionId) {
        // position indexes audioManager.getItems(); indexOfItem gives the index deleteItem uses,
        // and a null item or index -1 rejects the action.
        final RecordingItem item = (RecordingItem) audioManager.getItems().get(position);
        final int index = audioManager.indexOfItem(item);
        if (item == null || index == -1) {
            return false;
        }
        File file = new File(item.getPath());
        // A missing file offers to delete the stale entry at that index, and the action is
        // reported as not taken.
        if (!file.exists()) {
            CheckBoxDialog dialog = new CheckBoxDialog(this,
                    R.string.file_not_exists);
            dialog.negativeTextRes = 0;
            dialog.callback = new DialogCallback() {
                @Override
                public void onPositive(Object checked) {
                    audioManager.deleteItem(index);
                }

                @Override
                public void onNegative() {
                }
            };
            dialog.show();
            return false;
        }
        // Kept so onLockChanged can redraw this row.
        selectedPosition = position;
        if (!item.isLocked()) {
            onAudioAction(actionId, item);
        } else {
            // 请求验证密码
            pendingAction = actionId;
            // The session keeps the item and this callback; when it calls onRecordReady,
            // pendingAction runs on the item it passes.
            SpeechSession speechSession = SpeechSession.getInstance();
            speechSession.recordCallback = this;
            speechSession.pendingItem = item;
            new PasswordDialog(this, 1).dialog.show();
        }
        // True when the action ran or waits for the password; false when the item is missing or
        // its file is gone.
        return true;
    }

    /**
     * Action id waiting for the password check; each tap on a locked item overwrites it.
     */
    public int pendingAction;

    @Override
    public void onRecordReady(RecordingItem item) {
        onAudioAction(pendingAction, item);
    }

    /**
     * @param actionId 点击显示弹窗所对应的Id
     * @param item     需要操作的
     */
    public final void onAudioAction(int actionId, RecordingItem item) {
        // Index in allItems rather than the adapter position; play, rename and delete all use it,
        // and it is -1 when the item is not in allItems.
        int position = audioManager.allItems.indexOf(item);
        // Only rename and delete break out of the switch; they set these two locals, which are
        // wired together and shown after it, while every other case returns.
        BaseDialog messageDialog;
        DialogCallback callback;
        switch (actionId) {
            // Ids 0 and 10 both open playback, differing only in the boolean passed to
            // AudioPlayActivity.
            case 0:
                // 播放
                AudioPlayActivity.start(this, position, false);
                return;
            case 10:
                // 播放
                AudioPlayActivity.start(this, position, true);
                return;
            case 1:
                // 重命名

                messageDialog = new SimpleRenameDialog(this, item.getTitle());
                callback = new DialogCallback() {
                    @Override
                    public void onPositive(Object result) {
                        String newName = (String) result;
                        int resId;
                        // An empty name only toasts an error. Otherwise the item is looked up
                        // again by position and renamed with its current tags, and a null item
                        // counts as failure.
                        if (TextUtils.isEmpty(newName)) {
                            resId = R.string.dialog_rename_edit_null;
                        } else {
                            RecordingItem renameItem = audioManager.getItem(position);
                            boolean renameSuccess = renameItem != null && newName != null
                                    && audioManager.rename(position, newName, renameItem.getTags());
                            resId = renameSuccess ? R.string.dialog_rename_success : R.string.dialog_rename_fail;
                        }
                        AppUtils.showToastRes(resId);
                    }

                    @Override
                    public void onNegative() {

                    }

                };
                break;
            case 2:
                // 音量增益
                SetVolumeActivity.start(this, item);
                return;
            case 3:
                // 裁剪
                TrimAudioActivity.start(this, item);
                return;
            case 7:
                // 变声
                VoiceChangeActivity.start(this, item);
                return;
            case 8:
                // 开启文件转写
                SpeechSession speechSession = SpeechSession.getInstance();
                // Registered as listener so lock results come back through onLockChanged.
                speechSession.listener = this;
                speechSession.lockRecording(this, item);
                return;
            case 9:
                // 恢复文件转写
                speechSession = SpeechSession.getInstance();
                speechSession.listener = this;
                speechSession.unlockRecording(item);
                return;
            case 4:
                // 分享音频
                ArrayList<String> sharedFiles = new ArrayList<>();
                sharedFiles.add(item.getPath());

                // Files are shared only when hasPermissions returns true for
                // READ_EXTERNAL_STORAGE.
                if (PermissionHelper.hasPermissions(this,
                        new String[]{"android.permission.READ_EXTERNAL_STORAGE"})) {
                    AppUtils.shareFiles(sharedFiles);
                }
                return;
            case 5:
                // 删除
                messageDialog = new CheckBoxDialog(this,
                        R.string.dialog_delete_file_text);
                callback = new DialogCallback() {
                    @Override
                    public void onPositive(Object result) {
                        // The toast reports whether deleteItem succeeded for that position.
                        boolean deleteSuccess = audioManager.deleteItem(position);
                        AppUtils.showToastRes(deleteSuccess ? R.string.delete_success : R.string.delete_fail);
                    }

                    @Override
                    public void onNegative() {

                    }
                };
                break;
            // Unknown action ids do nothing.
            default:
                return;
        }
        messageDialog.callback = callback;
        messageDialog.show();
    }

    @Override
    public void refreshList() {
        adapter.notifyDataSetChanged();
        // The title shows the adapter's item count in parentheses, e.g. 3 results append " (3)"; a
        // count of 0 shows the empty view instead.
        int itemCount = adapter.getItemCount();
        setTitle(getString(R.string.search) + " (" + itemCount + ")");
        emptyView.setVisibility(itemCount == 0 ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onLockChanged(boolean lock, boolean result) {
        // Lock results that arrive before any item action are ignored.
        if (selectedPosition == -1) {
            return;
        }
        // A failed result changes nothing; success toasts lock or unlock and redraws only the
        // selected row.
        if (result) {
            AppUtils.showToastRes(lock ? R.string.lock_audio_success : R.string.unlock_audio_success);
            adapter.notifyItemChanged(selectedPosition);
        }
    }
}
