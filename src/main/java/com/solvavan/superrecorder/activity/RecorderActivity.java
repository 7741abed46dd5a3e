/*
 * Drives the main recording screen: it binds the record, stop, mark and settings controls to the
 * shared RecorderController singleton and mirrors that controller's start, pause, stop, progress
 * and segment callbacks in the views. On creation it offers to recover segments listed in the
 * RecordingSaver info file, then either runs the privacy agreement check or goes straight to the
 * permission request. A recording starts through startRecord, which checks battery, speech
 * recognizer, notification and capture-source settings, and then startRecordingServices, which
 * registers call, battery, screen and wake-lock helpers that releaseReceivers undoes. The
 * RecognizerManager singleton feeds live transcript updates and recognizer errors, and the billing
 * callbacks fill the pro and packet price panel. Saving can stop at a naming dialog whose prefix
 * and suffix are applied to the saved items when onSegmentsReady arrives.
 */
package com.solvavan.superrecorder.activity;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;

import app.common.BillingChecker;
import app.billing.AugmentedPurchase;
import app.billing.AugmentedSkuDetails;
import app.billing.BillingManager;
import app.billing.PurchaseListener;
import app.feedback.FeedbackManager;
import app.config.ProStatus;
import app.net.MessageDispatcher;
import com.google.android.material.tabs.TabLayout;
import com.jkeasyvoice.recorder.R;
import app.rate.RateManager;
import app.adapter.PointAdapter;
import app.adapter.VoiceTextAdapter;
import app.data.AgreementChecker;
import app.data.AnalyticsTracker;
import app.data.AppConfig;
import app.data.EventLogger;
import app.data.RecorderController;
import app.data.RecordingSaver;
import app.data.ScreenCaptureHelper;
import app.data.SpeechQuotaManager;
import app.data.SpeechSession;
import app.data.TagManager;
import app.data.edit.Marker;
import app.data.edit.RecordingItem;
import app.data.sign.ModelChangeListener;
import app.data.sign.OnlineSttAccount;
import app.data.sign.OnlineSttConfig;
import app.data.sign.RecognizerManager;
import app.data.sign.VoiceAccessChecker;
import app.dialog.BaseDialog;
import app.dialog.CheckBoxDialog;
import app.dialog.DialogCallback;
import app.dialog.EditTextDialog;
import app.dialog.InsufficientBalanceDialog;
import app.dialog.MessageDialog;
import app.dialog.TagRenameDialog;
import app.listener.BatteryReceiver;
import app.listener.NameEditCallback;
import app.listener.PhoneCallListener;
import app.listener.TabSwitchListener;
import app.media.convert.BaseRecorder;
import app.media.convert.RecordListener;
import app.media.convert.RecordSegment;
import app.media.wave.AppPrefs;
import app.media.wave.NotificationHelper;
import app.media.wave.PermissionHelper;
import app.media.wave.ProPopupHelper;
import app.media.wave.WakeLockHelper;
import app.badge.TextBadgeDrawable;
import com.welnedor.billing.ProfessionalActivity;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.view.AmplitudeView;
import com.solvavan.superrecorder.view.LinearLayoutManagerWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音界面
 */

public class RecorderActivity extends BaseActivity implements View.OnClickListener, RecordListener,
        ModelChangeListener, RecorderController.RecordListener, VoiceAccessChecker, RecognizerManager.IndexChangeListener, PurchaseListener {

    public ImageView recordButton;
    public TextView durationText;
    public ImageView actionButton;
    /**
     * Set only when pause-on-call is on but READ_PHONE_STATE is missing; onProgress then polls its
     * call state on every progress tick. releaseReceivers clears it.
     */
    public TelephonyManager telephonyManager;
    /**
     * Registered only when READ_PHONE_STATE is held; releaseReceivers unregisters it with
     * LISTEN_NONE and nulls it.
     */
    public PhoneCallListener phoneCallListener;
    public AmplitudeView amplitudeView;
    public RecyclerView pointsList;
    public PointAdapter pointsAdapter;
    public boolean pendingRecord;   // 等到获取权限再开始录音
    /**
     * Cleared on each fresh start in startRecordingServices, set after the first marker is added,
     * and sent with the analytics record event.
     */
    public boolean hasMarks;
    /**
     * Created on the first onSegmentsReady and attached to the action button; onStart and later
     * saves update its count, onDestroy detaches it.
     */
    public TextBadgeDrawable unreadBadge;
    public RecorderController recorderManager;
    public PermissionHelper permissionHelper;

    public View normalLayout;

    public ImageView markButton;
    public View recognizerLayout;
    public TabLayout tabLayout;
    public VoiceTextAdapter voiceTextAdapter;
    public AppCompatCheckBox sttCheckBox;
    public RecyclerView voiceTextList;
    public TextView sttStatusText;
    public ImageView switchButton;
    /**
     * Set true whenever recording runs (onResumed) and false only after recognizer errors 3 or 4;
     * onSegmentsReady uses it to decide whether to log recognition usage.
     */
    public boolean recognitionActive;
    public int normalBgColor;
    public int inBoxBgColor;
    public View[] contentViews;

    public View normalPanel;
    /**
     * When null, onSkuDetails and refreshProInfo return at once, and the visibility toggles in
     * onResumed and onStopped skip it.
     */
    public View proPanelView;
    public TextView remainingTimeText;
    public TextView packetInfoText;
    /**
     * Each flag lets its part of onSkuDetails fill the panel only once per activity instance, even
     * if prices are delivered again.
     */
    public boolean proPriceLoaded;
    public boolean packetPriceLoaded;
    public ValueAnimator panelAnimator;


    /**
     * Battery capacity read by startRecord; an unknown or non-positive reading is stored as 100.
     */
    public int batteryLevel;
    /**
     * True when the last start found the battery at or below the controller's low-power threshold.
     */
    public boolean lowBattery;
    public BroadcastReceiver batteryReceiver;
    public WakeLockHelper screenOnHelper;
    /**
     * Set by startPulseAnimation on pause or stop, cleared on a fresh start, and reported as
     * whether the recording was ever paused.
     */
    public boolean paused;
    /**
     * Created lazily only for the remote-submix source; its result intent is handed to
     * toggleRecording, null otherwise.
     */
    public ScreenCaptureHelper captureHelper;
    /**
     * True while the naming dialog from stopRecord is up; recognizer errors during that time are
     * held in pendingErrorCode.
     */
    public boolean nameDialogShowing;
    /**
     * -1 means no recognizer error is waiting; the naming dialog's dismiss listener replays any
     * other value.
     */
    public int pendingErrorCode = -1;



    @Override
    public boolean shouldUseSlideTransition() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        durationText = findViewById(R.id.tv_duration);
        markButton = findViewById(R.id.btn_mark);
        actionButton = findViewById(R.id.btn_action);
        recordButton = findViewById(R.id.btn_recorder);
        amplitudeView = findViewById(R.id.amplitudeView);
        pointsList = findViewById(R.id.rv_points);

        markButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        findViewById(R.id.ic_setting).setOnClickListener(this);

        amplitudeView.setMaxLevel((short) 160);
        // Marking stays disabled until onResumed reports that recording is actually running.
        markButton.setEnabled(false);

        recorderManager = RecorderController.getInstance();
        // Only an idle controller has its state reset, so reopening the screen during a recording
        // keeps its markers and subtitles.
        if (!recorderManager.isRecording()) {
            recorderManager.state.reset();
        }
        // Lets the controller's recording callbacks reach this screen; onDestroy empties the whole
        // list.
        recorderManager.listeners.add(this);

        LinearLayoutManager layoutManager = new LinearLayoutManagerWrapper(this);
        // Stacking from the end keeps the newest markers in view at the bottom of the list.
        layoutManager.setStackFromEnd(true);
        pointsList.setLayoutManager(layoutManager);
        // The adapter shares the controller's markers list rather than a copy, so every change to
        // that list must be followed by a notify call on this adapter.
        pointsList.setAdapter(pointsAdapter = new PointAdapter(this, recorderManager.state.markers));
        // Action 1 deletes marker p; the range change after notifyItemRemoved rebinds the rows
        // below p so their positions stay right. Action 2 opens a rename dialog filled with the
        // current title, and NameEditCallback receives the index p. Both actions report the event
        // as handled.
        pointsAdapter.listener = (p, action) -> {
            if (action == 1) {
                recorderManager.removeMarker(p);
                pointsAdapter.notifyItemRemoved(p);
                pointsAdapter.notifyItemRangeChanged(p, pointsAdapter.getItemCount());
            } else if (action == 2) {
                final BaseDialog dialog = new EditTextDialog(this,
                        AppUtils.getStringRes(R.string.rename_title),
                        recorderManager.state.markers.get(p).getTitle());
                dialog.callback = new NameEditCallback(this, p);
                dialog.show();
            }
            return true;
        };

        sttStatusText = findViewById(R.id.tv_stt_status_msg);
        switchButton = findViewById(R.id.ic_switch);
        sttCheckBox = findViewById(R.id.check_recognizer);
        normalLayout = findViewById(R.id.fl_normal);
        recognizerLayout = findViewById(R.id.fl_recognizer);
        tabLayout = findViewById(R.id.tabLayout);
        voiceTextList = recognizerLayout.findViewById(R.id.rv_voice_text);

        // The adapter shares state.subtitles; onChanged, onInserted and onReset refresh it as
        // RecognizerManager edits that list.
        voiceTextAdapter = new VoiceTextAdapter(recorderManager.state.subtitles, false);
        LinearLayoutManager voiceTextLayoutManager = new LinearLayoutManagerWrapper(this);
        voiceTextList.setLayoutManager(voiceTextLayoutManager);
        voiceTextList.setAdapter(voiceTextAdapter);

        normalBgColor = getResources().getColor(R.color.colorNormalBg);
        inBoxBgColor = getResources().getColor(R.color.colorInBoxBg3);
        contentViews = new View[]{
                findViewById(R.id.fl_content),
                tabLayout,
                findViewById(R.id.fl_bottom)};
        tabLayout.addOnTabSelectedListener(new TabSwitchListener(this));

        // Checking the box needs a configured engine; without one the box is reverted and, only
        // when idle, the model screen opens. With an engine but no active one, checkBeforeStart
        // runs and the box is reverted. Only a check that passes both tests, or any uncheck,
        // reaches setRecognizerOpen.
        sttCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (RecognizerManager.getInstance().getEngine() == null) {
                    sttCheckBox.setChecked(false);
                    if (!recorderManager.isRecording()) {
                        startActivity(new Intent(RecorderActivity.this, STTModelActivity.class));
                    }
                    return;
                }
                if (RecognizerManager.getInstance().getActiveEngine() == null) {
                    RecognizerManager.getInstance().checkBeforeStart(RecorderActivity.this);
                    sttCheckBox.setChecked(false);
                    return;
                }
            }
            RecognizerManager.getInstance().setRecognizerOpen(isChecked);
        });

        // A long press opens the model screen only while idle, so the engine cannot be swapped
        // mid-recording.
        sttCheckBox.setOnLongClickListener(v -> {
            if (!recorderManager.isRecording()) {
                startActivity(new Intent(RecorderActivity.this, STTModelActivity.class));
            }
            return true;
        });
        // The controls start enabled; onResumed disables them while recording and resetRecordingUi
        // enables them again.
        setSttControlsEnabled(true);

        // Both registrations are undone in onDestroy; the progress callback keeps the checkbox in
        // step with recognizer state changes.
        RecognizerManager.getInstance().addListener(this);
        RecognizerManager.getInstance().setProgressCallback(this::refreshSttState);

        recorderManager.markerListeners.add(this);
        switchButton.setOnClickListener(this);
        // Syncs the checkbox, its icon and the switch button with the recognizer's current open
        // state before any callback arrives.
        refreshSttState();

        permissionHelper = new PermissionHelper(this);
        // Recovery is offered only when the controller is idle, so an ongoing recording's files
        // are never treated as leftovers.
        if (!recorderManager.isRecording()) {
            // 异常结束恢复
            final RecordingSaver recordingSaver = new RecordingSaver(this, () -> handleAutoRecord(getIntent()));
            // 记录格式: 路径&&偏移&&时长，多条之间用,,分隔
            String content = AppUtils.readFileText(new File(RecordingSaver.infoPath));
            // Stays null when the file is empty. For example "a.m4a&&0&&5000,,b.m4a&&5000&&3000"
            // yields two segments, with offsets 0 and 5000 and durations 5000 and 3000.
            ArrayList<RecordSegment> segments = null;
            if (!TextUtils.isEmpty(content)) {
                String[] records = content.split(",,");
                if (records.length != 0) {
                    segments = new ArrayList<>();
                    for (String record : records) {
                        String[] parts = record.split("&&");
                        // Entries without exactly three fields are skipped, a number that fails to
                        // parse only drops its own entry, and entries whose file is gone are left
                        // out.
                        if (parts.length == 3) {
                            String path = parts[0];
                            try {
                                long offset = Long.parseLong(parts[1]);
                                long duration = Long.parseLong(parts[2]);
                                File file = new File(path);
                                if (file.exists()) {
                                    RecordSegment segment = new RecordSegment();
                                    segment.file = file;
                                    segment.startOffset = offset;
                                    segment.duration = duration;
                                    segments.add(segment);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            recordingSaver.segments = segments;
            boolean hasSegments = true;
            // A null or empty list calls notifyFinish directly and shows no recovery dialog.
            if (recordingSaver.segments == null || recordingSaver.segments.size() == 0) {
                recordingSaver.notifyFinish();
                hasSegments = false;
            }
            if (hasSegments) {
                if (recordingSaver.segments != null && recordingSaver.segments.size() != 0) {
                    // The dialog cannot be cancelled, so the user must either delete the segments
                    // or retrieve them; in both cases dismissing it shows the battery tip.
                    BaseActivity activity = recordingSaver.activity;
                    if (activity != null) {
                        AlertDialog dialog = new AlertDialog.Builder(activity)
                                .setMessage(R.string.tip_interrupt_file)
                                .setNegativeButton(R.string.dialog_cancel, recordingSaver::deleteSegments)
                                .setPositiveButton(R.string.dialog_retrieve, recordingSaver::startRecovery)
                                .setCancelable(false)
                                .setOnDismissListener(recordingSaver::showBatteryTip)
                                .create();
                        recordingSaver.activity.showDialog(dialog);
                    }
                }
            }
        }
        // A screen opened while recording (the tile starts it first) shows its controls.
        if (recorderManager.isRecording()) {
            // onResumed sets the running-state buttons and panels, and onPaused then switches them
            // to the paused look if the recorder is paused.
            onResumed();
            if (recorderManager.recorder.paused) {
                onPaused();
            }
        }
        new EventLogger().onLaunch(this, false);

        Runnable agreementCheckCallback = this::checkRecordPermission;
        // The agreement is shown only before it has been accepted, and then only for non-overseas
        // builds or when the ask_privacy_policy flag is set; otherwise the permission request runs
        // at once.
        if (!AppPrefs.getInstance().prefs.getBoolean("k_privacy_shown", false)
                && (!App.instance.isOverseas()
                || AppPrefs.getInstance().prefs.getBoolean("ask_privacy_policy", false))) {
            new AgreementChecker().check(this, agreementCheckCallback);
        } else {
            agreementCheckCallback.run();
        }

        // This list is separate from the addListener registration above; onDestroy removes the
        // screen from both.
        RecognizerManager.getInstance().listeners.add(this);

        ProPopupHelper proPopupHelper = new ProPopupHelper();
        // The pro popup is posted to the main handler 500 ms later so it does not open while the
        // screen is still being built.
        MessageDispatcher.getMainHandler().postDelayed(() -> proPopupHelper.showProPopup(RecorderActivity.this), 500);

    }


    /**
     * Callers act on true at once; on false the record button sets pendingRecord and
     * onRequestPermissionsResult finishes the start. Request code 2020 is the one matched there.
     */
    public final boolean checkRecordPermission() {
        return permissionHelper.requestPermissions(new String[]{"android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 2020);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This list has to match the one in checkRecordPermission, and all three permissions must
        // be held, as checked through the helper rather than grantResults.
        if (requestCode == 2020) {
            final String[] recordPermissions = {"android.permission.RECORD_AUDIO",
                    "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            if (PermissionHelper.hasPermissions(permissionHelper.activity, recordPermissions)) {
                RecognizerManager.getInstance();
                // The write-then-read of the work file and the singleton lookups run on the worker
                // handler, keeping that file I/O off the UI thread.
                MessageDispatcher.getWorkerHandler().post(() -> {
                    File file1 = AppUtils.getWrtFile();
                    if (file1 != null) {
                        AppUtils.writeStringToFile("a", file1, false);
                    }
                    File file2 = AppUtils.getWrtFile();
                    if (file2 != null) {
                        AppUtils.readFileText(file2);
                    }
                    AppConfig.getInstance();
                    TagManager.getInstance();
                    SpeechSession.getInstance();
                });
                // pendingRecord is consumed once; the start happens only if the work file exists
                // and its folder is writable, otherwise the tap is dropped without a message.
                if (pendingRecord) {
                    pendingRecord = false;
                    File dir = AppUtils.getWrtFile();
                    if (dir != null && dir.getParentFile().canWrite()) {
                        startRecord(true);
                    }
                }
            } else {
                // On denial the dialog's positive button requests again with the helper's own
                // request code, but only if checkPermissions allows it; the negative button does
                // nothing.
                CharSequence text = getResources().getText(R.string.tip_permission);
                BaseDialog dialog = new CheckBoxDialog(this, text);
                dialog.callback = new DialogCallback<Boolean>() {
                    @Override
                    public void onPositive(Boolean checked) {
                        if (permissionHelper.checkPermissions(recordPermissions)) {
                            ActivityCompat.requestPermissions(permissionHelper.activity, recordPermissions,
                                    permissionHelper.requestCode);
                        }
                    }

                    @Override
                    public void onNegative() {

                    }
                };
                dialog.show();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the screen releases the controller's recorder, so a running recording does
        // not continue without its screen.
        BaseRecorder recorder = recorderManager.recorder;
        if (recorder != null) {
            recorder.release();
        }
        // These clears empty the controller's whole listener lists, not just this screen's
        // entries.
        recorderManager.listeners.clear();
        recorderManager.markerListeners.clear();
        if (unreadBadge != null) {
            unreadBadge.detachFrom(actionButton);
        }
        if (blinkAnimator != null) {
            blinkAnimator.end();
        }
        releaseReceivers();
        RateManager.getInstance().listener = null;
        RecognizerManager.getInstance().removeListener(this);
        RecognizerManager.getInstance().listeners.remove(this);
        RecognizerManager.getInstance().setProgressCallback(null);
        RecognizerManager.getInstance().listener = null;
        BillingManager.getInstance(this).removeCallback(this);
    }

    @Override
    public void onBackPressed() {
        // During a recording, Save goes through stopRecord without a give-up button, Cancel keeps
        // recording, and Give up discards it.
        if (recorderManager.isRecording()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.stop_recorder_desc)
                    .setPositiveButton(R.string.save, (d, w) -> stopRecord(false))
                    .setNegativeButton(R.string.dialog_cancel, null)
                    .setNeutralButton(R.string.give_up, (d, w) -> {
                        recorderManager.cancelRecording();
                    })
                    .show();
        } else {
            try { // 回到桌面而不是关闭界面
                // When idle, Back opens the home screen instead of finishing, so this screen and
                // the controller stay alive; if no home activity can be started the default Back
                // runs.
                Intent home = new Intent();
                home.setAction(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
            } catch (Exception e) {
                super.onBackPressed();
            }
        }
    }


    public final void startRecord(boolean checkNotify) {
        // The battery check runs for a fresh start and for a resume from pause, not while the
        // recording is running.
        if (!recorderManager.isActivelyRecording()) {
            // This block runs for a fresh start and for a resume, and is skipped while audio is
            // being captured.
            BatteryManager batteryManager = (BatteryManager) getSystemService(BATTERY_SERVICE);
            if (batteryManager != null) {
                batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                if (batteryLevel <= 0) {
                    batteryLevel = 100;
                }
            } else {
                batteryLevel = 100;
            }
            // A reading of 1 or less refuses the start. With a threshold of 20, a level of 15 sets
            // lowBattery and a level of 40 clears it.
            if (batteryLevel <= 1) {
                AppUtils.showToastRes(R.string.record_unable_power_low);
                return;
            } else {
                // Zero means the threshold has not been fetched yet, so getPowerLowThreshold runs
                // at most once per controller.
                if (recorderManager.powerLowThreshold == 0) {
                    recorderManager.powerLowThreshold = recorderManager.getPowerLowThreshold();
                }
                lowBattery = batteryLevel <= recorderManager.powerLowThreshold;
            }
        }

        // True means a paused recording is being resumed: every setup step below is skipped and
        // only the toggle in startRecordingServices runs.
        final boolean encodeStarted = recorderManager.isRecording();
        if (!encodeStarted) {
            sttStatusText.setVisibility(View.GONE);
            if (sttCheckBox.isChecked()) {
                if (RecognizerManager.getInstance().getActiveEngine() != null) {
                    // The screen takes the recognizer listener only when an engine is active;
                    // resetRecordingUi clears it after the recording ends.
                    RecognizerManager.getInstance().listener = this;
                } else {
                    int mode = RecognizerManager.getInstance().recognizerType;
                    // For type 1 the box stays checked with an error icon while the status line
                    // explains why: no network, under 15,000 ms of balance left, or a missing or
                    // expired token. Any other type unchecks the box.
                    if (mode == 1) {
                        sttCheckBox.setButtonDrawable(R.drawable.ic_stt_error);
                        if (AppUtils.getNetworkType() == -1) {
                            AppUtils.showToastRes(R.string.net_error);
                            sttStatusText.setVisibility(View.VISIBLE);
                            sttStatusText.setText(R.string.net_error);

                        } else {
                            OnlineSttAccount account = OnlineSttAccount.getInstance();
                            if (account.getTimeoutMillis() < 15_000L) {
                                AppUtils.showToastRes(R.string.balance_insufficient);
                                sttStatusText.setVisibility(View.VISIBLE);
                                sttStatusText.setText(R.string.balance_insufficient);
                            } else if (account.accessToken == null || account.openId == null || !account.isAccessTokenValid()) {
                                String msg = AppUtils.getStringRes(R.string.online_stt) + " " + AppUtils.getStringRes(R.string.init_fail);
                                AppUtils.showToast(msg);
                                sttStatusText.setVisibility(View.VISIBLE);
                                sttStatusText.setText(msg);
                            }
                        }
                    } else {
                        sttCheckBox.setChecked(false);
                    }

                }
            }

            // The notification tip appears only when asked for, notifications are off and the user
            // has not ticked its checkbox, stored as rd_no_notify_tip.
            if (checkNotify && !NotificationHelper.areNotificationsEnabled(this) &&
                    AppPrefs.getInstance().prefs
                            .getBoolean("rd_no_notify_tip", true)) {

                CheckBoxDialog dialog = new CheckBoxDialog(this, R.string.notification_turn_on_tip);
                dialog.cancelable = true;
                dialog.showCheckBox = true;
                dialog.negativeTextRes = 0;
                dialog.positiveTextRes = R.string.open;
                dialog.callback = new DialogCallback<Boolean>() {
                    @Override
                    public void onPositive(Boolean checked) {
                        NotificationHelper.openNotificationSettings(RecorderActivity.this);
                        // Ticking the checkbox stores false in rd_no_notify_tip so the tip is not
                        // shown on later starts.
                        if (checked) {
                            AppPrefs.getInstance().prefs.edit()
                                    .putBoolean("rd_no_notify_tip", false).apply();
                        }
                    }

                    @Override
                    public void onNegative() {
                        // Retrying with checkNotify false skips this tip, so the dialog cannot
                        // reopen in the same chain of calls.
                        startRecord(false);
                    }
                };
                showDialog(dialog.createDialog());
                // The start stops here; recording begins only from the dialog's negative path or a
                // later tap.
                return;
            }

            final int micSource = AppPrefs.getInstance().getMicSourceIndex();
            // 3: Remote_Submix
            if (micSource == 3) {
                // Remote submix needs an open id and no billing limit; the capture request's
                // acknowledgement then starts recording as a fresh start.
                if (!TextUtils.isEmpty(AppPrefs.getInstance().getOpenId()) && !BillingChecker.isLimited()) {
                    if (captureHelper == null) {
                        captureHelper = new ScreenCaptureHelper();
                    }
                    captureHelper.requestCapture(this, ack -> startRecordingServices(false));
                    return;
                }
                // Without those, the source is reset to index 0 and recording goes on with the
                // default input.
                AppPrefs.getInstance().setMicSourceIndex(0);
            }
        }
        startRecordingServices(encodeStarted);

    }

    public final void startRecordingServices(boolean encodeStarted) {
        // The same toggle call starts or resumes here and pauses in stopRecord; the capture result
        // intent is passed only when a capture helper exists.
        recorderManager.toggleRecording(this, captureHelper == null ? null : captureHelper.resultIntent);
        // Fresh starts only: flags reset, then call, battery and screen helpers register, all
        // undone by releaseReceivers.
        if (!encodeStarted) {
            hasMarks = false;
            paused = false;
            if (recorderManager.isPauseOnCall()) {
                TelephonyManager phoneManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (phoneManager != null) {
                    if (PermissionHelper.hasPermissions(permissionHelper.activity,
                            new String[]{"android.permission.READ_PHONE_STATE"})) {
                        // With the permission a listener gets call-state changes pushed; without
                        // it the manager is kept so onProgress can poll.
                        phoneManager.listen(phoneCallListener = new PhoneCallListener(this), PhoneStateListener.LISTEN_CALL_STATE);
                    } else {
                        // 无权限时在录音进度回调中查询通话状态
                        this.telephonyManager = phoneManager;
                    }
                }
            }

            IntentFilter filter = new IntentFilter();
            // The receiver object is reused across recordings, but it is registered on every fresh
            // start and releaseReceivers unregisters it and nulls the field.
            if (batteryReceiver == null) {
                batteryReceiver = new BatteryReceiver(this);
            }
            filter.addAction(Intent.ACTION_BATTERY_CHANGED);
            registerReceiver(batteryReceiver, filter);
            // The keep-screen-on flag and the wake lock are both released in releaseReceivers.
            if (AppPrefs.getInstance().isKeepScreenOn()) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            if (screenOnHelper == null) {
                screenOnHelper = new WakeLockHelper();
            }
            screenOnHelper.acquire(this);
        }
    }

    public final void onPhoneStateChanged(int state) {
        // Only ringing pauses, and only a recorder that is not paused yet; other call states never
        // resume the recording.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            if (recorderManager.isRecording()) {
                BaseRecorder recorder = recorderManager.recorder;
                if (!recorder.paused) {
                    recorder.pause();
                }
            }
        }
    }

    @Override
    public void onPaused() {
        AppConfig.getInstance();
        // The pause look: amplitude frozen, record button blinking, and the paused flag set.
        startPulseAnimation();
        // The online-recognizer pause notice appears once, then online_stt_first_pause is set
        // false.
        if (RecognizerManager.getInstance().recognizerOpen
                && RecognizerManager.getInstance().recognizerType == 1
                && AppPrefs.getInstance().prefs.getBoolean("online_stt_first_pause", true)) {
            showDialog(new MessageDialog(this, R.string.stt_packet_description7).createDialog());
            AppPrefs.getInstance().prefs.edit()
                    .putBoolean("online_stt_first_pause", false).apply();
        }
    }

    @Override
    public void onStopped() {
        // Stopping shows the same blinking start button as a pause and brings the panels back.
        startPulseAnimation();
        if (normalPanel != null) {
            normalPanel.setVisibility(View.VISIBLE);
        }
        if (proPanelView != null) {
            proPanelView.setVisibility(View.VISIBLE);
        }
        sttStatusText.setVisibility(View.GONE);
        // The record button stays disabled until resetRecordingUi runs, after segments are ready
        // or an error is reported.
        recordButton.setEnabled(false);
        if (blinkAnimator != null) {
            blinkAnimator.end();
        }
        releaseReceivers();
        AnalyticsTracker.getInstance().logEvent("stop");
    }

    @Override
    public void onConfigChanged(OnlineSttConfig config) {
        refreshSttState();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (unreadBadge != null) {
            // The badge count is refreshed from AppConfig each time the screen becomes visible,
            // once a badge exists.
            unreadBadge.setCount(AppConfig.getInstance().unreadCount);
        }
        if (recorderManager != null) {
            // The flag is set on the UI thread and tells the controller to drop a pending start.
            runOnUiThread(() -> recorderManager.cancelPendingStart = true);
        }
        refreshProInfo();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (recorderManager != null) {
            // Leaving the screen hands control to the controller's background notice while it
            // keeps running.
            recorderManager.scheduleBackgroundNotice();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_recorder:
                // The record button both starts and resumes; without permissions it marks the
                // start as pending for the permission result.
                if (checkRecordPermission()) {
                    startRecord(true);
                } else {
                    pendingRecord = true;
                }
                break;
            case R.id.ic_setting:
                // Settings open only once the permissions are granted; otherwise the request is
                // made instead.
                if (checkRecordPermission()) {
                    intent = new Intent(RecorderActivity.this, SettingActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ll_pro_more:
            case R.id.ic_pro_more:
                ProfessionalActivity.start(RecorderActivity.this);
                break;
            case R.id.ll_packet_more:
                PacketActivity.start(RecorderActivity.this);
                break;
            case R.id.btn_action:
                // The action button stops with rename true, so the naming dialog offers give up;
                // when idle it opens the recordings list.
                if (recorderManager.isRecording()) {
                    stopRecord(true);
                } else {
                    if (checkRecordPermission()) {
                        intent = new Intent(RecorderActivity.this, MyAudioActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.btn_mark: {
                int index = -1;
                // A marker is added only when more than 1000 ms have passed since the last one.
                // With the last at 4000 ms, a tap at 4800 does nothing and markCount stays
                // unchanged; a tap at 5200 adds the next numbered marker.
                if (recorderManager.isRecording()) {
                    BaseRecorder recorder = recorderManager.recorder;
                    long position = recorder.getTotalElapsed();
                    RecorderController.RecordState state = recorderManager.state;
                    // 两个标记之间至少间隔1秒
                    if (position - state.lastAmpTime > 1000L
                            && state.markers.add(new Marker(position, "" + (++state.markCount)))) {
                        recorderManager.state.lastAmpTime = position;
                        // A copy of the markers goes to the worker with code 1 and the position,
                        // so later UI edits to the shared list do not change it.
                        MessageDispatcher.postToWorker(recorderManager, 1, (int) position, 0, new ArrayList<>(state.markers));
                        index = recorderManager.state.markers.size() - 1;
                    }
                }
                // A negative index means no marker was added, so the list, analytics and hasMarks
                // stay as they were.
                if (index >= 0) {
                    pointsAdapter.notifyItemInserted(index);
                    pointsList.scrollToPosition(index);
                    AnalyticsTracker.getInstance()
                            .logEvent("mark");
                    hasMarks = true;
                }
                break;
            }
            case R.id.ic_switch:
                intent = new Intent(RecorderActivity.this, STTModelActivity.class);
                startActivity(intent);
                break;
        }
    }

    public final void stopRecord(boolean rename) {
        // Naming on save needs a current record file; without one the recorder is released at
        // once.
        if (AppPrefs.getInstance().isAskNameOnSave()) {
            File outputFile = recorderManager.recordFile;
            String path = outputFile == null ? null : outputFile.getName();
            if (path != null) {
                // A running recording is paused before the name dialog opens, so nothing is
                // recorded while the user types. Choosing give up cancels it instead.
                if (recorderManager.isRecording() && recorderManager.isActivelyRecording()) {
                    recorderManager.toggleRecording(this, null);
                }
                final TagRenameDialog dialog = new TagRenameDialog(this, null,
                        AppUtils.getBaseName(path));
                // Only the stop button passes rename true, which adds give up to discard the
                // recording; Save from the Back dialog does not.
                if (rename) {
                    dialog.giveUpTextRes = R.string.give_up;
                    dialog.negativeListener = (d, i) -> recorderManager.cancelRecording();
                }
                // Closing the dialog in any way ends the deferral and replays a recognizer error
                // that arrived while it was open.
                dialog.addOnDismissListener(dialog1 -> {
                    nameDialogShowing = false;
                    if (pendingErrorCode != -1) {
                        onRecognizerError(pendingErrorCode);
                        pendingErrorCode = -1;
                    }
                });
                dialog.callback = new DialogCallback<String[]>() {
                    @Override
                    public void onPositive(String[] data) {
                        // The prefix and suffix are held until onSegmentsReady applies them to the
                        // saved items and then clears them.
                        renameTitlePrefix = data[0];
                        renameTitleSuffix = data[1];
                        releaseRecorder();
                    }

                    // Cancelling neither saves nor discards, so the recording stays as it is,
                    // paused if it was paused above.
                    @Override
                    public void onNegative() {

                    }
                };
                dialog.show();
                nameDialogShowing = true;
                return;
            }
        }
        releaseRecorder();
    }

    public final void releaseRecorder() {
        // The controller stops and saves; onSegmentsReady or onError follows, and the helpers from
        // startRecordingServices are released.
        recorderManager.stopRecording(this);
        releaseReceivers();
    }

    public void releaseReceivers() {
        // Can run more than once: the fields are nulled after the phone listener and battery
        // receiver are removed, so later calls skip those steps.
        telephonyManager = null;
        if (phoneCallListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
            phoneCallListener = null;
        }
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (screenOnHelper != null) {
            screenOnHelper.release();
        }
    }


    @Override
    public void onProgress(short maxAmplitude, long duration, long startRecordTime) {
        // Each tick pushes the peak amplitude to the waveform and the elapsed time to the timer.
        amplitudeView.addAmplitude(maxAmplitude);
        durationText.setText(AppUtils.formatTime(duration));
        // Without the phone permission this polling is what pauses recording when a call rings.
        if (telephonyManager != null) {
            onPhoneStateChanged(telephonyManager.getCallState());
        }
    }

    /**
     * Set by the naming dialog's positive button and cleared at the end of onSegmentsReady, so a
     * later save without the dialog does not reuse them.
     */
    public String renameTitlePrefix;
    public String renameTitleSuffix;

    @Override
    public void onSegmentsReady(List<RecordSegment> segments, long totalDuration) {
        // The UI is reset before anything else; an empty list returns here, with nothing logged,
        // renamed or reported.
        resetRecordingUi();
        if (segments.size() == 0) {
            return;
        }

        // Total audio length across segments, for example 10000 + 20000 + 5000 = 35000 ms.
        long voiceTextTime = 0;
        for (RecordSegment segment : segments) {
            voiceTextTime += segment.duration;
        }

        // Usage is recorded when the box is still checked or when recording never ran; type 0 adds
        // to local quota history on its executor, type 1 logs the engine title.
        if (sttCheckBox.isChecked() || !recognitionActive) {
            int mode = RecognizerManager.getInstance().recognizerType;
            if (mode == 0) {
                SpeechQuotaManager quotaManager = SpeechQuotaManager.getInstance();
                // Copied into a local so the executor lambda has an effectively final value.
                long historyTime = voiceTextTime;
                quotaManager.executor.execute(() -> quotaManager.addHistory(totalDuration, historyTime));
            } else if (mode == 1) {
                OnlineSttConfig config = RecognizerManager.getInstance().getEngine();
                AnalyticsTracker.getInstance().logRecognition(config.getTitle(),
                        voiceTextTime, recognitionActive);
            }
        }

        final AppConfig appConfig = AppConfig.getInstance();
        // Renaming needs a prefix or suffix and an item at the last segment's index, with items
        // read by segment index starting at 0.
        if ((renameTitlePrefix != null || renameTitleSuffix != null)
                && appConfig.getItem(segments.size() - 1) != null) {
            // The title of the first segment file is replaced, as plain text, with the chosen
            // prefix in each item's title.
            String originTitle = AppUtils.getBaseName(segments.get(0).file.getPath());
            boolean changed = false;
            // In each item the first segment's base name is replaced, as plain text, with the
            // prefix, and the suffix is passed on; changed is true if any rename worked.
            for (int i = 0; i < segments.size(); ++i) {
                RecordingItem recordingItem = AppConfig.getInstance().getItem(i);
                if (recordingItem != null) {
                    changed |= AppConfig.getInstance().rename(i,
                            recordingItem.getTitle().replace(originTitle, renameTitlePrefix),
                            renameTitleSuffix);
                }
            }
            // One toast reports the whole batch: success if any item was renamed.
            AppUtils.showToastRes(changed ? R.string.save_success : R.string.dialog_rename_fail);
        }

        // After the rating flow, the feedback screen is opened through the callback. The result
        // listener removes itself after the first result.
        if (AppPrefs.getInstance().shouldShowRating()) {
            // The two step values from ProStatus are passed as the rating prompt's range; a low
            // rating opens feedback through openFeedback.
            final int[] range = ProStatus.instance.getRateUsSteps();
            RateManager.getInstance().showIfEligible(this, App.instance.isOverseas(), this::openFeedback,
                    App.instance.getAppId(), range[0], range[1]);
            // The listener clears itself after the first result, so each rating is logged only
            // once.
            RateManager.getInstance().listener = (index, rated, score) -> {
                AnalyticsTracker.getInstance().logRating(index, rated, score);
                RateManager.getInstance().listener = null;
            };
        }

        // The badge is created on the first save and kept for the screen's lifetime.
        if (unreadBadge == null) {
            unreadBadge = new TextBadgeDrawable();
            unreadBadge.attachTo(actionButton);
        }
        unreadBadge.setCount(appConfig.unreadCount);
        // The success event reports the first segment's path with the current settings.
        reportRecordEvent(true, segments.get(0).file.getPath());


        refreshProInfo();
        renameTitlePrefix = null;
        renameTitleSuffix = null;
    }

    public final void openFeedback() {
        // The feedback service is set up on each call with device, locale, channel, app id and
        // version, and the error log is attached before the screen opens.
        FeedbackManager.getInstance().init(this, "https://v2.api.cloud.example",
                "vr_oversea", AppUtils.getDeviceId(this), AppUtils.getSavedLocale(), App.instance.getChannel(),
                App.instance.getAppId(), App.instance.getVersionName());
        FeedbackManager.getInstance().logFile = AppUtils.getErrorLogFile();
        FeedbackManager.getInstance().openFeedback(this);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        resetRecordingUi();
        // String.valueOf reports the text "null" when there is no record file.
        reportRecordEvent(false, String.valueOf(recorderManager.recordFile));
    }

    @Override
    public void onResumed() {
        // Runs for the first start and every resume: panels hidden, markers enabled, STT controls
        // locked, waveform running, blinking stopped.
        recognitionActive = true;
        if (normalPanel != null) {
            normalPanel.setVisibility(View.GONE);
        }
        if (proPanelView != null) {
            proPanelView.setVisibility(View.GONE);
        }

        markButton.setEnabled(true);
        setSttControlsEnabled(false);

        amplitudeView.start();
        if (blinkAnimator != null) {
            blinkAnimator.end();
        }
        // While running, the record button shows pause and the action button shows stop.
        recordButton.setImageResource(R.drawable.ic_pause);
        actionButton.setImageResource(R.drawable.shape_stop);
        AnalyticsTracker.getInstance().logEvent("start");
    }

    /**
     * 录音结束后恢复界面初始状态
     */
    public final void resetRecordingUi() {
        // resetRecordingUi also undoes the locks set in onResumed and the disabled record button
        // from onStopped.
        recordButton.setEnabled(true);
        markButton.setEnabled(false);
        amplitudeView.reset();
        durationText.setText(AppUtils.formatTime(0L));
        actionButton.setImageResource(R.drawable.ic_files);
        // A full refresh, since the shared markers list may have been changed outside this
        // adapter.
        pointsAdapter.notifyDataSetChanged();

        setSttControlsEnabled(true);
        // Drops the recognizer listener set in startRecord so errors after the recording no longer
        // reach this screen.
        RecognizerManager.getInstance().listener = null;
    }

    @Override
    public void onDisconnected() {

    }

    /**
     * 根据用户选择决定是否开始录音
     *
     * @param requestCode  请求码
     * @param resultCode   结果码
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        OnlineSttAccount.AccessToken2 signResult = SignActivity.parseSignResult(requestCode, resultCode, data);
        // A sign-in result checks the box, which runs the checkbox listener and its engine checks.
        if (signResult != null) {
            sttCheckBox.setChecked(true);
        }

        if (captureHelper != null) {
            // The capture helper gets every result and picks out its own request.
            captureHelper.onActivityResult(this, requestCode, resultCode, data);
        }
        // Request code 160 retries the start without the notification tip.
        if (requestCode == 160) {
            startRecord(false);
        }
    }

    public final void startPulseAnimation() {
        amplitudeView.stop();
        // The animator is created once and reused: alpha 0 to 1 over 1000 ms, repeating without
        // end until onResumed, onStopped or onDestroy ends it.
        if (blinkAnimator == null) {
            blinkAnimator = new ValueAnimator();
            blinkAnimator.setFloatValues(0f, 1f);
            blinkAnimator.setDuration(1000);
            blinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
            blinkAnimator.addUpdateListener(animation -> {
                recordButton.setAlpha((float) animation.getAnimatedValue());
            });
        }
        blinkAnimator.start();
        recordButton.setImageResource(R.drawable.shape_start);
        AnalyticsTracker.getInstance().logEvent(
                "pause"
        );
        paused = true;
    }

    public ValueAnimator blinkAnimator;

    public final void reportRecordEvent(boolean success, String path) {
        // Indexes map to fixed names; an index past the end, such as 4, is reported as "unKnow".
        final String[] inputSources = new String[]{"Default", "Bottom", "Top", "Remote_Submix"};
        int inputSource = AppPrefs.getInstance().getMicSourceIndex();
        String inputSourceName = (inputSource < inputSources.length
                ? inputSources[inputSource]
                : "unKnow");

        final String[] qualities = new String[]{"High", "Standard", "Customize"}; //录音质量
        int quality = AppPrefs.getInstance().getRecorderQualityIndex();
        String qualityName = (quality < qualities.length
                ? qualities[quality]
                : "unKnow");
        int[] encodeParams = AppPrefs.getInstance().getRecorderParams();
        StringBuilder paramsStr = new StringBuilder();
        // Every value gets a trailing separator, so [44100, 2, 128] becomes "44100&2&128&".
        for (int param : encodeParams) {
            paramsStr.append(param);
            paramsStr.append("&");
        }

        AnalyticsTracker.getInstance().logRecord(hasMarks, paused, path,
                recorderManager.isPauseOnCall(), AppPrefs.getInstance().isKeepScreenOn(),
                AppPrefs.getInstance().isAskNameOnSave(),
                inputSourceName, qualityName, paramsStr.toString(), success);
    }

    /**
     * Both refresh the checkbox and return true.
     */
    @Override
    public boolean onRecognizerOpened() {
        refreshSttState();
        return true;
    }

    @Override
    public boolean onRecognizerClosed() {
        refreshSttState();
        return true;
    }

    public final void refreshSttState() {
        // The checkbox always follows recognizerOpen: open shows the engine title and an online or
        // offline icon, closed shows the off text with no icon.
        if (RecognizerManager.getInstance().recognizerOpen) {
            OnlineSttConfig config = RecognizerManager.getInstance().getEngine();
            if (config != null) {
                sttCheckBox.setText(config.getTitle());
            }
            switchButton.setSelected(true);
            sttCheckBox.setChecked(true);
            if (config != null) {
                sttCheckBox.setButtonDrawable(config.isOnline() ? R.drawable.ic_stt_online : R.drawable.ic_stt_offline);
            }
        } else {
            sttCheckBox.setText(R.string.turn_off);
            switchButton.setSelected(false);
            sttCheckBox.setChecked(false);
            sttCheckBox.setButtonDrawable(null);
        }
    }


    public final void handleAutoRecord(Intent intent) {
        // The autoRecorder extra toggles: it saves a running recording, or otherwise acts like a
        // record-button tap, including the permission check.
        if (intent != null && intent.getBooleanExtra("autoRecorder", false)) {
            if (recorderManager.isRecording()) {
                releaseRecorder();
            } else {
                onClick(recordButton);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Lets a new intent toggle recording on the screen already open.
        handleAutoRecord(intent);
    }

    public final void setSttControlsEnabled(boolean enable) {
        sttCheckBox.setEnabled(enable);
        switchButton.setClickable(enable);
        // Disabling hides the tabs only when recognition is off, after going back to the first
        // tab; with recognition on, the tabs stay visible during recording.
        if (enable) {
            tabLayout.setVisibility(View.VISIBLE);
        } else if (!sttCheckBox.isChecked()) {
            // 启动录音，只显示主按钮
            tabLayout.selectTab(tabLayout.getTabAt(0));
            tabLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The rate prompt is turned off on each resume.
        RateManager.getInstance().disableRatePrompt(this);
    }

    @Override
    public void onChanged(int index) {
        // Transcript updates keep the list scrolled to the changed or new line.
        voiceTextAdapter.notifyItemChanged(index);
        voiceTextList.scrollToPosition(index);
    }

    @Override
    public void onInserted(int index) {
        voiceTextAdapter.notifyItemInserted(index);
        voiceTextList.scrollToPosition(index);
    }

    @Override
    public void onReset() {
        voiceTextAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRecognizerError(int errorCode) {
        // 重命名对话框显示期间先记下错误，关闭后再处理
        if (nameDialogShowing) {
            // Only the latest error is kept; a newer one replaces an earlier one while the dialog
            // is up.
            pendingErrorCode = errorCode;
            return;
        }
        pendingErrorCode = -1;
        if (sttCheckBox == null) {
            return;
        }
        sttCheckBox.setChecked(false);
        sttCheckBox.setButtonDrawable(R.drawable.ic_stt_error);
        // Code 1 shows the insufficient-balance dialog, code 2 the account dialog with a feedback
        // button, and codes 3 and 4 a network or init message; every code first unchecks the box
        // with the error icon.
        if (errorCode == 1) {
            showDialog(new InsufficientBalanceDialog(this).createDialog());
            sttStatusText.setVisibility(View.VISIBLE);
            sttStatusText.setText(R.string.balance_insufficient);
        } else if (errorCode == 2) {
            CheckBoxDialog checkBoxDialog = new CheckBoxDialog(this, R.string.user_abnormal);
            checkBoxDialog.positiveTextRes = R.string.feedback;
            checkBoxDialog.callback = new DialogCallback<Boolean>() {
                @Override
                public void onPositive(Boolean isChecked) {
                    // When no email app can be opened, the support address is copied to the
                    // clipboard instead.
                    if (!AppUtils.sendEmail(RecorderActivity.this)) {
                        AppUtils.copyToClipboard("email", AppUtils.getStringRes(R.string.email));
                        AppUtils.showToast("copy");
                    }
                }

                @Override
                public void onNegative() {

                }
            };
            showDialog(checkBoxDialog.createDialog());
            sttStatusText.setVisibility(View.VISIBLE);
            sttStatusText.setText(R.string.user_abnormal);
        } else if (errorCode == 3 || errorCode == 4) {
            if (AppUtils.getNetworkType() == -1) {// 没网
                showDialog(new MessageDialog(this, R.string.net_error).createDialog());
                sttStatusText.setVisibility(View.VISIBLE);
                sttStatusText.setText(R.string.net_error);
            } else {
                String msg = AppUtils.getStringRes(R.string.online_stt)
                        + " " + AppUtils.getStringRes(R.string.init_fail)
                        + "\n" + AppUtils.getStringRes(R.string.net_error);
                showDialog(new MessageDialog(this, msg).createDialog());
                sttStatusText.setVisibility(View.VISIBLE);
                sttStatusText.setText(msg);
            }
            // Only these codes clear recognitionActive, which changes how onSegmentsReady records
            // usage.
            recognitionActive = false;
        }
    }


    @Override
    public void onSkuDetails(List<AugmentedSkuDetails> proList,
                             List<AugmentedSkuDetails> packList) {
        if (proPanelView == null) {
            return;
        }
        // The first pro SKU is the base price for the discount figure.
        if (!proPriceLoaded && !proList.isEmpty()) {
            proPriceLoaded = true;
            final AugmentedSkuDetails monthSku = proList.get(0);
            for (AugmentedSkuDetails sku : proList) {
                // Only the first SKU with a currency code is shown; the break ends the loop after
                // it.
                if (TextUtils.isEmpty(sku.currencyCode)) {
                    continue;
                }
                String months = sku.quantity
                        + " " + AppUtils.getStringRes(R.string.period_units);
                TextView tvMonth = proPanelView.findViewById(R.id.tv_pro_months);
                tvMonth.setText(months);

                TextView tvPrice = proPanelView.findViewById(R.id.tv_pro_price);
                tvPrice.setText(sku.price);
                // Price per period against the base price: base 10,000,000 micros and a 12-period
                // SKU at 96,000,000 give 0.8, shown as a 20 percent saving. A ratio of exactly 1
                // shows no saving.
                sku.rating = (float) sku.priceMicros / (monthSku.priceMicros * sku.quantity);
                if (sku.rating != 1) {
                    TextView tvSave = proPanelView.findViewById(R.id.tv_pro_save);
                    tvSave.setText(String.format(AppUtils.getStringRes(R.string.subs_discount_description),
                            (int) ((1 - sku.rating) * 100)));
                }
                break;
            }
        }
        if (!packetPriceLoaded && !packList.isEmpty()) {
            packetPriceLoaded = true;
            for (AugmentedSkuDetails sku : packList) {
                // Only the packet with a quantity of 30 is shown.
                if (sku.quantity != 30) {
                    continue;
                }
                String duration = sku.quantity + " " + AppUtils.getStringRes(R.string.minutes);

                TextView tvMonth = proPanelView.findViewById(R.id.tv_packet_duration);
                tvMonth.setText(duration);

                TextView tvPrice = proPanelView.findViewById(R.id.tv_packet_price);
                tvPrice.setText(sku.price);
                break;
            }
        }
    }

    @Override
    public void onPurchased(AugmentedPurchase purchase) {

    }

    @Override
    public void onPurchasesChanged(List<AugmentedPurchase> present, List<AugmentedPurchase> absent) {

    }

    @Override
    public void onPurchasesRestored(List<AugmentedPurchase> present, List<AugmentedPurchase> absent) {

    }

    @Override
    public void onFailed(String productId) {

    }

    public final void refreshProInfo() {
        if (proPanelView == null) {
            return;
        }
        long totalRemaining = SpeechQuotaManager.getInstance().getRemainingTime();
        // Long.MAX_VALUE means no limit; any other value is read as seconds and rounded up, so 61
        // shows 2 minutes.
        if (totalRemaining == Long.MAX_VALUE) {
            remainingTimeText.setText(AppUtils.getStringRes(R.string.transcribe_text_no_limit));
        } else {
            String remaining = (int) Math.ceil(totalRemaining / 60.0)
                    + " " + AppUtils.getStringRes(R.string.minutes);
            remainingTimeText.setText(remaining);
        }

        // The online packet line uses the account's own text.
        String packetInfo = OnlineSttAccount.getInstance().getRemainingText();
        packetInfoText.setText(packetInfo);
    }


}
