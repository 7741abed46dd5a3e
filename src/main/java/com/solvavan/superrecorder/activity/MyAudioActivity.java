/*
 * Shows the recordings held by the shared AppConfig instance and sends single-item and
 * multi-selection actions to dialogs, editing screens and sharing. The adapter reports row actions
 * through onAction with a numeric type, and type 6 enters selection mode. In selection mode a
 * bottom action bar slides in through two animators played in order, and menuClickListener acts on
 * AppConfig.selectedItems. When a targeted recording is locked, the request is stored in
 * pendingAction, with selectedPosition telling a row action from a batch one, and SpeechSession
 * asks for a password; onRecordReady then replays the request. AppConfig changes come back through
 * the DataListener callbacks, which refresh the adapter, the empty view and the tag banner.
 */
package com.solvavan.superrecorder.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.res.ResourcesCompat;
import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.view.LinearLayoutManagerWrapper;

import app.adapter.AnimatedCheckAdapter;
import app.util.pair.IntPairCheck;
import app.data.AnalyticsTracker;
import app.data.AppConfig;
import app.data.SpeechSession;
import app.data.StateListener;
import app.data.TagManager;
import app.data.edit.RecordingItem;
import app.dialog.CheckBoxDialog;
import app.dialog.DialogCallback;
import app.dialog.PasswordDialog;
import app.dialog.ProgressDialog;
import app.dialog.TagRenameDialog;
import app.dialog.TagSelectDialog;
import app.prompt.choice.ChoiceItem;
import app.prompt.choice.SingleChoiceDialog;
import app.listener.PopupClickListener;
import app.media.wave.AppPrefs;
import app.media.wave.PermissionHelper;
import app.media.wave.ReverseAnimatorListener;
import app.media.wave.AudioExtractTask;
import app.rate.RateManager;
import app.feedback.FeedbackManager;
import app.net.MessageDispatcher;
import app.config.ProStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyAudioActivity extends BaseActivity implements AppConfig.DataListener, View.OnClickListener, IntPairCheck, CompoundButton.OnCheckedChangeListener, AppConfig.SelectionListener, StateListener, SpeechSession.RecordCallback {
    /**
     * Checking this box copies every item of allItems into the selection, and unchecking clears
     * it; see onCheckedChanged.
     */
    private AppCompatCheckBox selectAllBox;
    /**
     * Tooltip popup made by menuLongClickListener, replaced by a new window on each long press.
     */
    public android.widget.PopupWindow actionPopup;
    /**
     * Position of the row whose action waits on a password or a lock result, or -1 when the
     * pending action comes from the selection bar; onRecordReady and onLockChanged branch on it.
     */
    private int selectedPosition = - 1;
    /**
     * Shared click handler for the delete, share, volume and trim buttons of the selection bar.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ending a running slide puts both menus at their final positions before the action
            // runs, since the action may itself exit selection mode.
            if (selectionAnimator.animatorSet.isRunning()) {
                selectionAnimator.animatorSet.end();
            }
            // -1 marks the request as a batch one, so onRecordReady replays it through
            // handleActionClick rather than performItemAction.
            selectedPosition = -1;
            int id = v.getId();
            boolean processing = false;
            // If any selected item reports isReady, the action cannot run yet. The view id is kept
            // in pendingAction and the password dialog is shown. onRecordReady replays the action
            // later.
            for (RecordingItem selectedItem : audioManager.selectedItems) {
                // One locked recording in the selection is enough to require the password for the
                // whole batch.
                if (selectedItem.isLocked()) {
                    processing = true;
                    break;
                }
            }
            if (processing) {
                pendingAction = id;
                // The callback is registered before the password prompt so the replay reaches this
                // activity.
                SpeechSession.getInstance().recordCallback = MyAudioActivity.this;
                SpeechSession.getInstance().askPassword(MyAudioActivity.this, null);
            } else {
                handleActionClick(id);
            }
        }
    };
    /**
     * Reads items and selectionMode from this activity's setup; its itemListener is this activity,
     * which receives onAction.
     */
    private AnimatedCheckAdapter audioListAdapter;
    private PermissionHelper permissionHelper;
    /**
     * Singleton holding allItems, selectedItems, sortBasis and tagFilter; this activity registers
     * as its data and selection listener in onCreate and drops both in onDestroy.
     */
    private AppConfig audioManager;
    private RecyclerView recyclerView;
    private TextView tagText;
    private View emptyView;
    /**
     * Banner showing the active tag filter; updateEmptyState hides it when tagFilter is null.
     */
    private View tagLayout;
    private LinearLayout normalMenuLayout;
    private LinearLayout actionMenuLayout;
    private ImageView closeButton;
    /**
     * Paths whose share is waiting on storage permission; set to null after a share goes through.
     */
    private ArrayList<String> pendingSharePaths;
    /**
     * Guards entering and leaving so the animator set is not started or reversed twice in a row.
     */
    private boolean inSelectionMode;
    /**
     * Shows the button's content description in a small popup above it; returning true consumes
     * the long press even when there is no description, so no click follows.
     */
    private View.OnLongClickListener menuLongClickListener = (View v) -> {
        CharSequence title = v.getContentDescription();
        if (title != null) {
            int paddingV = AppUtils.dp2pxInt(6);
            // Horizontal padding is twice the vertical one, 12dp against 6dp.
            int paddingH = paddingV * 2;
            android.widget.TextView descText = new android.widget.TextView(this);
            descText.setText(title);
            descText.setPadding(paddingH, paddingV, paddingH, paddingV);
            descText.setTextSize(16);
            descText.setTextColor(getResources().getColor(R.color.colorAccent));
            descText.setOnClickListener(new PopupClickListener(this, v));
            actionPopup = new PopupWindow(descText, WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT, true);
            actionPopup.setOutsideTouchable(true);
            actionPopup.setBackgroundDrawable(
                    ResourcesCompat.getDrawable(getResources(), R.drawable.shape_inbox, null));
            // A y offset of minus twice the button height lifts the popup above the button; a 48px
            // button gives an offset of -96px.
            actionPopup.showAsDropDown(v, 0, -v.getHeight() * 2, Gravity.TOP);
        }
        return true;
    };
    private View deleteButton;
    private View shareButton;
    private View volumeButton;
    private View trimButton;
    /**
     * Slides the action bar up and the close and select-all buttons in from the sides.
     */
    private ValueAnimator actionAnimator;
    private ValueAnimator normalAnimator;
    /**
     * Holds both animators in order and is told whether they run forward or in reverse.
     */
    private ReverseAnimatorListener selectionAnimator;
    private ProgressDialog progressDialog;
    private LinearLayoutManager layoutManager;
    private ChoiceItem sortChoice;
    private AudioExtractTask audioExtractTask;
    /**
     * Either an item action type from onAction or a view id from the selection bar; which one is
     * meant depends on selectedPosition.
     */
    private int pendingAction;

    /**
     * Called by the adapter for a row; returns false when the item is missing or its file is gone,
     * in which case a dialog offers to delete the stale entry at that position. Type 6 enters
     * selection mode without a lock check; every other type is checked for a lock first.
     */
    @Override
    public boolean onAction(int position, int type) {
        RecordingItem item = audioManager.getItem(position);
        if (item == null) {
            return false;
        }
        File file = new File(item.getPath());
        if (!file.exists()) {
            CheckBoxDialog dialog = new CheckBoxDialog(this, R.string.file_not_exists);
            dialog.callback = new DialogCallback() {
                @Override
                public void onPositive(Object obj) {
                    audioManager.deleteItem(position);

                }

                @Override
                public void onNegative() {

                }
            };
            dialog.show();
            return false;
        }
        if (type == 6) {
            enterSelectionMode(position);
            return true;
        }
        // Stored before the lock check so both the password replay and the lock result can find
        // the row.
        selectedPosition = position;
        if (item.isLocked()) {
            // A locked row keeps its type and item in the session until onRecordReady replays the
            // action.
            pendingAction = type;
            SpeechSession.getInstance().recordCallback = this;
            SpeechSession.getInstance().pendingItem = item;
            new PasswordDialog(this, 1).dialog.show();
            return true;
        }
        performItemAction(position, type, item);
        return true;
    }

    /**
     * Runs one action type on one row: 0 and 10 open AudioPlayActivity with the flag false or
     * true, 1 renames, 2 sets volume, 3 trims, 4 shares, 5 deletes after confirmation, 7 changes
     * the voice, 8 locks and 9 unlocks. Any other type does nothing.
     */
    private void performItemAction(final int position, int type, final RecordingItem item) {
        if (position == -1) {
            return;
        }
        DialogCallback callback = null;
        switch (type) {
            case 0:
                AudioPlayActivity.start(this, position, false);
                break;
            case 1:
                callback = new DialogCallback<String[]>() {
                    @Override
                    public void onPositive(String[] strings) {
                        // The first value is the new title and must be non-empty; both values go
                        // to rename, whose result picks the success or failure toast.
                        String name = strings[0];
                        int result;
                        if (TextUtils.isEmpty(name)) {
                            result = R.string.dialog_rename_edit_null;
                        } else {
                            result = audioManager.rename(position, strings[0], strings[1]) ?
                                    R.string.dialog_rename_success : R.string.dialog_rename_fail;
                        }
                        AppUtils.showToastRes( result);
                    }

                    @Override
                    public void onNegative() {
                    }
                };
                TagRenameDialog renameDialog = new TagRenameDialog(this, item.getTags(), item.getTitle());
                renameDialog.callback = callback;
                renameDialog.show();
                return;
            case 2:
            // Volume, trim and voice change hand the item to their screen and return at once.
            SetVolumeActivity.start(this, item);
                return;
            case 3:
                TrimAudioActivity.start(this, item);
                return;
            case 4:
                ArrayList<String> files = new ArrayList<>();
                files.add(item.getPath());
                // Passing true asks for storage permission if needed; the share resumes in
                // onRequestPermissionsResult.
                shareFiles(files, true);
                return;
            case 5:
                callback = new DialogCallback() {
                    @Override
                    public void onPositive(Object obj) {
                        int result = audioManager.deleteItem(position) ?
                                R.string.delete_success : R.string.delete_fail;
                        AppUtils.showToastRes(result);
                    }

                    @Override
                    public void onNegative() {
                    }
                };
                CheckBoxDialog deleteDialog = new CheckBoxDialog(this, R.string.dialog_delete_file_text);
                deleteDialog.callback = callback;
                deleteDialog.show();
                return;
            case 7:
                VoiceChangeActivity.start(this, item);
                return;
            case 8:
                // This activity receives onLockChanged after locking or unlocking;
                // selectedPosition is kept until then so the row can be refreshed.
                SpeechSession.getInstance().listener = this;
                SpeechSession.getInstance().lockRecording(this, item);
                return;
            case 9:
                SpeechSession.getInstance().listener = this;
                SpeechSession.getInstance().unlockRecording(item);
                return;
            case 10:
                AudioPlayActivity.start(this, position, true);
                return;

        }

    }

    /**
     * The adapter and the AppConfig listeners are set before updateEmptyState, which reads the
     * adapter count and tagFilter.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_audio);
        tagLayout = findViewById(R.id.ll_tag);
        tagText = tagLayout.findViewById(R.id.tv_tag);
        recyclerView = findViewById(R.id.rv_audios);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setNavigationOnClickListener(v -> {
            onBackPressed();
        });
        setTitle(com.umeng.umzid.R.string.app_name);
        findViewById(R.id.ic_clear).setOnClickListener(this);

        audioManager = AppConfig.getInstance();
        // The sort mode is reset to 0 each time this screen is created.
        audioManager.sortMode = 0;
        layoutManager = new LinearLayoutManagerWrapper(this);
        recyclerView.setLayoutManager(layoutManager);
        audioListAdapter = new AnimatedCheckAdapter(this);
        audioListAdapter.itemListener = this;
        recyclerView.setAdapter(audioListAdapter);

        // Registered after the adapter exists, since every data callback notifies the adapter.
        audioManager.dataListener = this;
        audioManager.selectionListener = this;
        updateEmptyState();

        normalMenuLayout = findViewById(R.id.ll_normal_menu);
        actionMenuLayout = findViewById(R.id.ll_action_menu);
        closeButton = findViewById(R.id.ic_close);
        selectAllBox = findViewById(R.id.ic_select);
        deleteButton = findViewById(R.id.ic_delete);
        shareButton = findViewById(R.id.ic_share);
        volumeButton = findViewById(R.id.ic_volume);
        trimButton = findViewById(R.id.ic_trim);
        View actionButton = findViewById(R.id.ic_action);
        View sortButton = findViewById(R.id.ic_sort);
        View searchButton = findViewById(R.id.ic_search);
        View filterButton = findViewById(R.id.ic_filter);

        // The value runs from 1 to 0: at 1 the action bar sits one normal-menu height below its
        // place and the side buttons are pushed out by the close button width; at 0 all rest. With
        // a 56px menu, 0.5 gives a 28px offset.
        actionAnimator = new ValueAnimator();
        actionAnimator.setFloatValues(1, 0);
        actionAnimator.addUpdateListener((ValueAnimator animation) -> {
            float fraction = (float) animation.getAnimatedValue();
            float dis = normalMenuLayout.getHeight() * fraction;
            actionMenuLayout.setTranslationY(dis);
            closeButton.setTranslationX(- closeButton.getWidth() * fraction);
            // The select-all box uses the close button width too, moving the opposite way.
            selectAllBox.setTranslationX(+ closeButton.getWidth() * fraction);
        });
        // Translation is h - h * value, so the normal menu is in place at 1 and pushed down its
        // full height at 0; with h = 56px, 0.25 gives 42px.
        normalAnimator = new ValueAnimator();
        normalAnimator.setFloatValues(1, 0);
        normalAnimator.addUpdateListener((ValueAnimator animation) -> {
            float fraction = (float) animation.getAnimatedValue();
            float dis = normalMenuLayout.getHeight();
            normalMenuLayout.setTranslationY(dis - dis * fraction);
        });

        closeButton.setOnClickListener(this);
        selectAllBox.setOnCheckedChangeListener(this);
        deleteButton.setOnClickListener(menuClickListener);
        shareButton.setOnClickListener(menuClickListener);
        volumeButton.setOnClickListener(menuClickListener);
        trimButton.setOnClickListener(menuClickListener);
        sortButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);

        // The normal menu slides out first, then the action menu slides in
        selectionAnimator = new ReverseAnimatorListener();
        Animator[] animators = new Animator[]{normalAnimator, actionAnimator};
        selectionAnimator.animators = animators;
        // Starting at index 1 attaches selectionAnimator only to the action animator, the last in
        // the set.
        for (int i = 1; i < animators.length; i++) {
            animators[i].addListener(selectionAnimator);
        }
        selectionAnimator.animatorSet.playSequentially(animators);

        // The sort dialog opens with the current sortBasis preselected.
        sortChoice = new ChoiceItem(getString(R.string.sort), getResources().getStringArray(R.array.sort_basis), audioManager.sortBasis);

        actionButton.setOnLongClickListener(menuLongClickListener);
        filterButton.setOnLongClickListener(menuLongClickListener);
        sortButton.setOnLongClickListener(menuLongClickListener);
        searchButton.setOnLongClickListener(menuLongClickListener);

        deleteButton.setOnLongClickListener(menuLongClickListener);
        shareButton.setOnLongClickListener(menuLongClickListener);
        volumeButton.setOnLongClickListener(menuLongClickListener);
        trimButton.setOnLongClickListener(menuLongClickListener);

    }

    /**
     * Also clears every listener in TagManager's list, not only ones this activity added.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // AppConfig, RateManager and SpeechSession are singletons that outlive this activity.
        // Their references to it are dropped here.
        audioManager.dataListener = null;
        audioManager.selectionListener = null;
        RateManager.getInstance().listener = null;
        TagManager.getInstance().listeners.clear();
        SpeechSession session = SpeechSession.getInstance();
        session.recordCallback = null;
        session.listener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String[] mimeTypes = new String[] {"audio/*", "video/*"};
        if (mimeTypes.length != 0) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            if (mimeTypes.length == 1) {
                intent.setType(mimeTypes[0]);
            } else {
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
            }
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, 6);
        }
        return true;

    }

    /**
     * The tag filter is cleared whenever this screen stops, including when it opens another
     * screen.
     */
    @Override
    public void onStop() {
        super.onStop();
        audioManager.setTagFilter(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on each resume with this activity.
        RateManager.getInstance().disableRatePrompt(this);
    }

    /**
     * Clears the selection and notifies both the adapter and AppConfig's data listener.
     */
    private void exitSelectionMode() {
        if (inSelectionMode) {
            inSelectionMode = false;
            selectionAnimator.reversing = true;
            // Play the sequence backwards, starting from its last animator
            selectionAnimator.currentIndex = selectionAnimator.animators.length - 1;
            if (selectionAnimator.currentIndex >= 0) {
                Animator last = selectionAnimator.animators[selectionAnimator.currentIndex];
                if (last instanceof ValueAnimator) {
                    ((ValueAnimator) last).reverse();
                }
            }
            audioListAdapter.selectionMode = false;
            audioListAdapter.notifyDataSetChanged();
            AppConfig dataManager = audioListAdapter.dataManager;
            dataManager.selectedItems.clear();
            dataManager.notifyDataChanged();
        }
        // The title is reset even when selection mode was not active.
        setTitle(com.umeng.umzid.R.string.app_name);
    }

    /**
     * Position -1, from the action button, enters with nothing selected; otherwise that row starts
     * selected. The adapter gets the first and last visible positions, with lastAnimatedPosition
     * set one before the first.
     */
    private void enterSelectionMode(int position) {
        if (!inSelectionMode) {
            // Unchecking first means a box left checked from before fires onCheckedChanged and
            // clears the old selection.
            selectAllBox.setChecked(false);
            inSelectionMode = true;
            selectionAnimator.reversing = false;
            selectionAnimator.animatorSet.start();
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            audioListAdapter.startPosition = first;
            audioListAdapter.lastAnimatedPosition = first - 1;
            audioListAdapter.endPosition = last;
            audioListAdapter.selectionMode = true;
            AppConfig dataManager = audioListAdapter.dataManager;
            dataManager.selectedItems.clear();
            if (position >= 0) {
                dataManager.selectItem(position);
            }
            dataManager.notifyDataChanged();
            // Calling the selection listener sets the title count and button states for the new
            // selection.
            AppConfig.SelectionListener listener = dataManager.selectionListener;
            if (listener != null) {
                listener.onSelectionChanged(dataManager.selectedItems.size());
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (inSelectionMode) {
            exitSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSelectionChanged(int selectedCount) {
        boolean anySelected = selectedCount != 0;
        boolean singleSelected = selectedCount == 1;
        setViewEnabled(deleteButton, anySelected);
        setViewEnabled(shareButton, anySelected);
        setViewEnabled(volumeButton, singleSelected);
        setViewEnabled(trimButton, singleSelected);
        setTitle(getString(R.string.select) + " (" + audioManager.selectedItems.size() + ")");
    }

    /**
     * For a group only its children are enabled or disabled, so the group itself stays clickable.
     */
    private void setViewEnabled(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0, count = group.getChildCount(); i < count; i++) {
                group.getChildAt(i).setEnabled(enabled);
            }
        } else {
            view.setEnabled(enabled);
        }
    }

    @Override
    public void onClick(final View v) {
        // Ending the slide first keeps menus from being caught mid-animation when another mode
        // change starts.
        if (selectionAnimator.animatorSet.isRunning()) {
            selectionAnimator.animatorSet.end();
        }
        switch (v.getId()) {
            case R.id.ic_clear:
                audioManager.setTagFilter(null);
                return;
            case R.id.ic_close:
                exitSelectionMode();
                return;
            case R.id.ic_action:
                enterSelectionMode(-1);
                return;
            case R.id.ic_sort:
                SingleChoiceDialog dialog = new SingleChoiceDialog(this, sortChoice);
                dialog.listener = (item) -> {
                    // The chosen index becomes sortBasis and is captured for the comparator;
                    // allItems is sorted in place before listeners are notified.
                    int basis = audioManager.sortBasis = item.selectedIndex;
                    Collections.sort(audioManager.allItems, (RecordingItem p1, RecordingItem p2) -> {
                        return AppConfig.compareItems(basis, p1, p2);
                    });
                    audioManager.notifyDataChanged();
                };
                dialog.show();
                return;
            case R.id.ic_search:
                Intent intent = new Intent(this, SearchAudioActivity.class);
                startActivity(intent);
                return;
            case R.id.ic_filter:
                // The tag dialog opens on the current filter; confirming sets the new filter,
                // which refreshes through the data listener.
                TagSelectDialog tagDialog = new TagSelectDialog(this, audioManager.tagFilter, false);
                tagDialog.callback = new DialogCallback<String>() {
                    @Override
                    public void onPositive(String obj) {
                        audioManager.setTagFilter(obj);
                    }

                    @Override
                    public void onNegative() {

                    }
                };
                tagDialog.show();
                return;
            default:
                return;
        }
    }

    @Override
    public void onDataChanged() {
        audioListAdapter.notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * The ViewStub is inflated only the first time the list is empty; later calls only toggle
     * visibility, since a stub inflates once.
     */
    private void updateEmptyState() {
        if (audioListAdapter.getItemCount() == 0) {
            if (null == emptyView) {
                ViewStub stub = findViewById(R.id.viewStubEmpty);
                emptyView = stub.inflate();
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            if (null != emptyView) {
                emptyView.setVisibility(View.GONE);
            }
        }

        if (audioManager.tagFilter == null) {
            tagLayout.setVisibility(View.GONE);
        } else {
            tagLayout.setVisibility(View.VISIBLE);
            tagText.setText(audioManager.getTagName());
        }
    }

    @Override
    public void onItemRangeChanged(int start, int count) {
        audioListAdapter.notifyItemRangeChanged(start, count);
    }

    @Override
    public void onItemRangeRemoved(int start, int count) {
        audioListAdapter.notifyItemRangeRemoved(start, count);
        // Rows from start onward are rebound so content that depends on position refreshes after
        // the removal.
        audioListAdapter.notifyItemRangeChanged(start, audioListAdapter.getItemCount());
        updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(int start, int count) {
        // Scrolls to the insert point first so the new rows come into view.
        recyclerView.scrollToPosition(start);
        audioListAdapter.notifyItemRangeInserted(start, count);
        audioListAdapter.notifyItemRangeChanged(start + count, audioListAdapter.getItemCount());
        updateEmptyState();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // For request code 10168 a rating prompt may be shown 500 ms later using the step
            // counts from ProStatus.
            if (requestCode == 10168) {
                if (AppPrefs.getInstance().shouldShowRating()) {
                    MessageDispatcher.getMainHandler().postDelayed(() -> {
                        int[] steps = ProStatus.instance.getRateUsSteps();
                        RateManager.getInstance().showIfEligible(MyAudioActivity.this,
                                App.instance.isOverseas(), MyAudioActivity.this::openFeedback,
                                App.instance.getAppId(), steps[0], steps[1]);
                        // The rating listener logs one result, then removes itself.
                        RateManager.getInstance().listener = (byAd, liked, score) -> {
                            AnalyticsTracker.getInstance().logRating(byAd, liked, score);
                            RateManager.getInstance().listener = null;
                        };
                    }, 500);
                }
            }
            // Files picked from the document browser
            if (requestCode == 6) {
                // The type is the document id's prefix before ':', so an id such as "video:12"
                // gives "video"; it stays empty when there is no single URI or getDocumentId
                // throws.
                String type = "";
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        try {
                            String docId = DocumentsContract.getDocumentId(uri);
                            if (!TextUtils.isEmpty(docId)) {
                                String[] split = docId.split(":");
                                if (split.length > 0) {
                                    type = split[0];
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
                // Only a single picked video is extracted; multiple picks arrive without a data
                // URI and go to the import branch.
                if ("video".equals(type)) {
                    // Extract the audio track of the picked video
                    String path = AppUtils.getPathFromUri(this, data.getData(), AppUtils.getRecorderDir());
                    if (!TextUtils.isEmpty(path)) {
                        audioExtractTask = new AudioExtractTask();
                        audioExtractTask.listener = new AudioExtractTask.AudioTaskListener() {
                        };
                        // Output is the video's base name plus ".aac", made unique inside the
                        // recorder folder.
                        String extractFileName = AppUtils.getBaseName(path) + ".aac";
                        String outPath = AppUtils.getUniqueFile(AppUtils.getRecorderDir(), extractFileName).getAbsolutePath();
                        // Runs on the shared thread pool; showProgressDialog's cancel stops this
                        // task.
                        audioExtractTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path, outPath);
                    }
                } else {
                    // A multiple pick fills ClipData and leaves getData null, while a single pick
                    // sets getData; paths that cannot be resolved are skipped, and importFiles
                    // gets the list even when it is empty.
                    File outDir = AppUtils.getRecorderDir();
                    ArrayList<String> files = new ArrayList<>();
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri == null) {
                            ClipData clipData = data.getClipData();
                            if (clipData != null) {
                                for (int i = 0, length = clipData.getItemCount(); i < length; i++) {
                                    ClipData.Item item = clipData.getItemAt(i);
                                    if (item != null) {
                                        uri = item.getUri();
                                        String path = AppUtils.getPathFromUri(this, uri, outDir);
                                        if (path != null) {
                                            files.add(path);
                                        }
                                    }
                                }
                            }
                        } else {
                            String path = AppUtils.getPathFromUri(this, uri, outDir);
                            if (path != null) {
                                files.add(path);
                            }
                        }
                    }
                    AppConfig.getInstance().importFiles(files);
                }
            }
        }
    }

    /**
     * Sets up the feedback manager with device, locale, channel, app id and version, attaches the
     * error log file, then opens the feedback screen.
     */
    private void openFeedback() {
        FeedbackManager.getInstance().init(this, "https://api.service.example", "YOUR_APP_ID",
                AppUtils.getDeviceId(this), AppUtils.getSavedLocale(), App.instance.getChannel(), App.instance.getAppId(),
                App.instance.getVersionName());
        FeedbackManager.getInstance().logFile = AppUtils.getErrorLogFile();
        FeedbackManager.getInstance().openFeedback(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.import_audio, menu);
        return true;
    }

    /**
     * Both branches notify the selection listener before the data listener, so the title and
     * buttons update before the list redraws.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            audioManager.selectedItems.clear();
            audioManager.selectedItems.addAll(audioManager.allItems);
            AppConfig.SelectionListener listener = audioManager.selectionListener;
            if (listener != null) {
                listener.onSelectionChanged(audioManager.selectedItems.size());
            }
            audioManager.notifyDataChanged();
        } else {
            audioManager.selectedItems.clear();
            AppConfig.SelectionListener listener = audioManager.selectionListener;
            if (listener != null) {
                listener.onSelectionChanged(audioManager.selectedItems.size());
            }
            audioManager.notifyDataChanged();
        }
    }

    /**
     * The type is a selection-bar view id. Delete exits selection mode only once confirmed;
     * volume, trim and share exit right after acting; an unknown id returns without exiting.
     */
    private void handleActionClick(int type) {
        switch (type) {
            case R.id.ic_delete:
                CheckBoxDialog dialog = new CheckBoxDialog(this, R.string.dialog_delete_file_text);
                dialog.callback = new DialogCallback() {
                    @Override
                    public void onPositive(Object obj) {
                        audioManager.deleteItems(audioManager.selectedItems);
                        exitSelectionMode();
                    }

                    @Override
                    public void onNegative() {

                    }
                };
                dialog.show();
                return;
            case R.id.ic_volume:
                // The first selected item, valid because the volume and trim buttons are enabled
                // only with exactly one selection.
                RecordingItem item = audioManager.selectedItems.get(0);
                if (checkFileExists(item)) {
                    SetVolumeActivity.start(this, item);
                }
                break;
            case R.id.ic_trim:
                item = audioManager.selectedItems.get(0);
                if (checkFileExists(item)) {
                    TrimAudioActivity.start(this, item);
                }
                break;
            case R.id.ic_share:
                ArrayList<String> files = new ArrayList<>();
                ArrayList<RecordingItem> items = audioManager.selectedItems;
                // Selected records whose file no longer exists.
                final ArrayList<RecordingItem> failedItems = new ArrayList<>();
                for (RecordingItem record : items) {
                    String path = record.getPath();
                    File file = new File(path);
                    if (file.exists()) {
                        files.add(path);
                    } else {
                        failedItems.add(record);
                    }
                }
                // The dialog appears only when none of the selected files exist; when some exist,
                // those are shared and the missing ones are left.
                if (files.size() == 0) {
                    CheckBoxDialog missingDialog = new CheckBoxDialog(this, R.string.file_not_exists);
                    missingDialog.negativeTextRes = 0;
                    missingDialog.callback = new DialogCallback() {
                        @Override
                        public void onPositive(Object obj) {
                            audioManager.deleteItems(failedItems);
                        }

                        @Override
                        public void onNegative() {

                        }
                    };
                    missingDialog.show();
                    break;
                }
                shareFiles(files, true);
                break;
            default:
                return;
        }
        exitSelectionMode();
    }

    /**
     * Retries the stored share without asking again; shareFiles returns at once when nothing is
     * pending.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        shareFiles(pendingSharePaths, false);
    }

    /**
     * With request true it asks for the permission under request code 100 and uses that call's
     * answer; with false it only checks, running checkPermissions when missing. When granted the
     * files are shared, otherwise they are kept in pendingSharePaths.
     */
    private void shareFiles(ArrayList<String> files, boolean request) {
        if (files == null) {
            return;
        }
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this);
        }
        String[] permissions = new String[]{ "android.permission.READ_EXTERNAL_STORAGE" };
        boolean granted;
        if (request) {
            granted = permissionHelper.requestPermissions(permissions, 100);
        } else {
            granted = PermissionHelper.hasPermissions(permissionHelper.activity, permissions);
            if (!granted) {
                permissionHelper.checkPermissions(permissions);
            }
        }
        if (granted) {
            AppUtils.shareFiles(files);
            pendingSharePaths = null;
        } else {
            // Retried once the permission result arrives
            pendingSharePaths = files;
        }
    }

    /**
     * Returns false and offers to remove the entry when the file is gone; the entry is found by
     * indexOf at confirm time because its position may have changed.
     */
    private boolean checkFileExists(final RecordingItem item) {
        File file = new File(item.getPath());
        if (!file.exists()) {
            CheckBoxDialog dialog = new CheckBoxDialog(this, R.string.file_not_exists);
            dialog.negativeTextRes = 0;
            dialog.callback = new DialogCallback() {
                @Override
                public void onPositive(Object obj) {
                    audioManager.deleteItem(audioManager.allItems.indexOf(item));
                }

                @Override
                public void onNegative() {

                }
            };
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Cancelling the dialog stops the extract task's editor and then the task itself, if it is
     * still running.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.callback = new DialogCallback<Void>() {
            @Override
            public void onPositive(Void data) {

            }

            @Override
            public void onNegative() {
                if (audioExtractTask != null) {
                    if (!audioExtractTask.isCancelled()) {
                        if (audioExtractTask.videoEditor != null) {
                            audioExtractTask.videoEditor.cancel();
                        }
                        audioExtractTask.cancel(true);
                    }
                }
            }
        };
        progressDialog.createDialog().show();
    }

    /**
     * Replays the request stored before the password prompt: a batch action when selectedPosition
     * is -1, otherwise the row action with the item the session returns.
     */
    @Override
    public void onRecordReady(RecordingItem item) {
        if (selectedPosition == -1) {
            handleActionClick(pendingAction);
        } else {
            performItemAction(selectedPosition, pendingAction, item);
        }
    }

    /**
     * selectedPosition is reset before any feedback so a later lock callback is ignored; a failed
     * change only clears it and shows nothing.
     */
    @Override
    public void onLockChanged(boolean locked, boolean success) {
        if (selectedPosition == -1) {
            return;
        }
        int position = selectedPosition;
        selectedPosition = -1;
        if (success) {
            int res = locked ? R.string.lock_audio_success : R.string.unlock_audio_success;
            AppUtils.showToastRes(res);
            // Only the changed row is rebound, so its lock state is shown without redrawing the
            // list.
            audioListAdapter.notifyItemChanged(position);
        }
    }
}
