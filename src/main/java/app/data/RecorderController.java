/*
 * Keeps one shared recording session in the process. startRecording derives sample rate, bit rate,
 * channels, format and source from AppPrefs, picks a PcmRecorder or FileRecorder and registers
 * itself as that recorder's config, callback and listener. Recorder events go on to listeners, and
 * onProgress also feeds peak and volume points into state. Speech results update state.subtitles
 * and notify markerListeners. Marker edits and finished subtitles are posted to a worker through
 * MessageDispatcher and written to side files beside recordFile; onMessage needs recordFile to be
 * non-null. Start and stop of AudioRecorderService are requested by intents.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.activity.WebActivity;
import com.solvavan.superrecorder.service.AudioRecorderService;

import app.dialog.CheckBoxDialog;
import app.dialog.DialogCallback;
import app.media.convert.BaseRecorder;
import app.media.convert.FileRecorder;
import app.media.convert.PcmRecorder;
import app.media.convert.RecordSegment;
import app.media.wave.AppPrefs;
import app.media.wave.NotificationHelper;
import app.media.wave.WaveDataCache;
import app.net.MessageDispatcher;
import app.data.edit.Marker;
import app.data.sign.OnlineSttConfig;
import app.data.sign.RecognizerManager;
import app.data.sign.RecognizerResultListener;
import app.data.sign.SpeechSegment;
import app.util.AppUtils;
import app.common.BillingChecker;
import rom.info.MiuiRom;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Process-wide recorder front end: picks a recorder, fans its callbacks out to listeners, tracks
 * live peak, volume points, markers and subtitles in state, and snapshots them into cache on stop
 * so onSegmentsReady can write them after state is reset.
 */
public class RecorderController implements app.media.convert.RecordListener, MessageDispatcher.Callback, BaseRecorder.RecordingListener, RecognizerResultListener {
    /**
     * Kept between takes and reused while the needed type stays the same; startRecording releases
     * and replaces it when the other type is needed.
     */
    public BaseRecorder recorder;
    /**
     * Set by a successful startRecording and cleared by stopRecording and cancelRecording; worker
     * writes in onMessage are dropped while it is null.
     */
    public File recordFile;

    /**
     * Told about subtitle list changes by index; null entries are skipped.
     */
    public ArrayList<RecordListener> markerListeners = new ArrayList<>();
    /**
     * Receive every recorder event this class forwards, in list order.
     */
    public ArrayList<app.media.convert.RecordListener> listeners = new ArrayList<>();
    /**
     * Read once when the singleton is built and refreshed only by setPauseOnPowerLow.
     */
    public boolean pauseOnPowerLow = AppPrefs.getInstance().prefs.getBoolean("pause_on_power_low", false);
    /**
     * Stays 0 until setPowerLowIndex is called.
     */
    public int powerLowThreshold;
    public NotificationHelper notificationHelper;

    public RecordCache cache;
    /**
     * Live data of the current take, emptied at start, stop and cancel.
     */
    public RecordState state = new RecordState();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    public static volatile RecorderController instance;
    /**
     * Both flags are read once here and passed on by each startRecording; their setters save and
     * update them.
     */
    public boolean noiseSuppressor = AppPrefs.getInstance().prefs.getBoolean("noise_suppressor", true);
    public boolean automaticGain = AppPrefs.getInstance().prefs.getBoolean("automatic_gain", true);

    public static RecorderController getInstance() {
        if (instance == null) {
            synchronized (RecorderController.class) {
                if (instance == null) {
                    instance = new RecorderController();
                }
            }
        }
        return instance;
    }

    /**
     * 开始录音
     */
    public void startRecording(Context context, Intent data) {
        // With source index 3 the audio comes from a MediaProjection built from data, the result
        // Intent of the capture consent; without a projection manager nothing is started.
        MediaProjection mediaProjection = null;
        if (AppPrefs.getInstance().getMicSourceIndex() == 3) {
            MediaProjectionManager manager = ((MediaProjectionManager) context.getSystemService(Context.MEDIA_PROJECTION_SERVICE));
            if (manager == null) {
                return;
            }
            mediaProjection = manager.getMediaProjection(Activity.RESULT_OK, data);
        }
        int formatIndex = getOutFormatIndex();
        int qualityIndex = AppPrefs.getInstance().getRecorderQualityIndex();
        // params holds {sample rate in Hz, bit rate in kbps, channel count}; the bit rate is
        // multiplied by 1000 when passed on, so 256 becomes 256000.
        int[] params;
        if (qualityIndex == 0) {// 中
            params = new int[]{44100, 256, 2};
        } else if (qualityIndex == 1) {// 低
            params = new int[]{16000, 128, 1};
        } else {// 自定义
            params = AppPrefs.getInstance().getRecorderParams();
            // A custom rate of 128000 needs an open id and no billing limit; otherwise it is
            // lowered to 44100 and saved, so later reads agree.
            if (params[0] == 128000) {
                if (TextUtils.isEmpty(AppPrefs.getInstance().getOpenId()) || BillingChecker.isLimited()) {
                    params[0] = 44100;// 未绑定身份信息，只能高质量录
                    AppPrefs.getInstance().setRecorderParams(params[0], params[1], params[2]);
                }
            }
            // Only custom settings can exceed 48000, so only they force format index 4, the .wav
            // extension.
            if (params[0] > 48000) {// 48000以上的录音保存为wav
                formatIndex = 4;
            }
        }
        String ext = getExtension(formatIndex);
        // Indexed by formatIndex, in the same order as getExtension.
        int[] encoder = new int[]{MediaRecorder.AudioEncoder.AAC, MediaRecorder.AudioEncoder.AAC, MediaRecorder.AudioEncoder.AMR_WB, 100, 101};
        // Indexed by the mic source index 0 to 3; index 3 is REMOTE_SUBMIX, used with the
        // projection above.
        int[] sources = new int[]{MediaRecorder.AudioSource.DEFAULT, MediaRecorder.AudioSource.MIC, MediaRecorder.AudioSource.CAMCORDER, MediaRecorder.AudioSource.REMOTE_SUBMIX};

        OnlineSttConfig engine = RecognizerManager.getInstance().getEngine();
        // 语音识别引擎为空时，走原来的方式录音
        int soundTouchIndex = AppPrefs.getInstance().getSoundTouchIndex();
        // Like the 128000 rate, a voice-change setting is dropped and saved as 0 without an open
        // id or under a billing limit.
        if (soundTouchIndex != 0) {
            if (TextUtils.isEmpty(AppPrefs.getInstance().getOpenId()) || BillingChecker.isLimited()) {
                soundTouchIndex = 0;
                AppPrefs.getInstance().setSoundTouchIndex(soundTouchIndex);
            }
        }
        // Any of these needs raw PCM, so a PcmRecorder is used; only plain AAC, M4A or AMR
        // recording without a recognizer or voice change goes to FileRecorder.
        if (engine != null//实时语音识别(强制16khz 单声道)
                || soundTouchIndex != 0//变声(用PCM录音)
                || AppPrefs.getInstance().getMicSourceIndex() == 3//系统声效录制
                || formatIndex > 2// mp3/wav
        ) {
            if (!(recorder instanceof PcmRecorder)) {
                if (recorder != null) {
                    recorder.release();
                }
                recorder = new PcmRecorder();
            }
        } else {
            if (!(recorder instanceof FileRecorder)) {
                if (recorder != null) {
                    recorder.release();
                }
                recorder = new FileRecorder();
            }
        }

        String recOutAsrModelDir = null;
        String recOutAsrResultLanguage = null;
        // Runs after the recorder type is chosen, so it changes only the numbers passed on, not
        // the choice.
        if (engine != null) {
            // 录音时就创建语音识别引擎
            params[0] = 16000;
            params[2] = 1;
            recOutAsrModelDir = engine.getPath();
            recOutAsrResultLanguage = engine.getLanguage();
        }
        int micSourceIndex = AppPrefs.getInstance().getMicSourceIndex();
        // Applied after the recognizer override, so system audio records at 44100 even with an
        // engine while keeping the engine's single channel.
        if (micSourceIndex == 3) {
            params[0] = 44100;
        }
        // The file name is the local start time as yyyyMMdd-HHmmss plus ext, inside the recorder
        // directory.
        recordFile = recorder.startRecording(sources[micSourceIndex], params[0], params[1] * 1000, params[2], encoder[formatIndex],
                AppUtils.getRecorderDir(), DateFormat.format("yyyyMMdd-HHmmss", new Date()).toString(),
                ext, noiseSuppressor, automaticGain, recOutAsrModelDir, recOutAsrResultLanguage, mediaProjection);
        // When the recorder could not start, callbacks and state are left untouched.
        if (recordFile == null) {
            return;
        }
        // From here this object gets the recorder's callbacks until onSegmentsReady detaches the
        // callback and config.
        recorder.setConfig(this);
        recorder.callback = this;
        recorder.listener = this;
        recorder.stopping = false;
        // When beginSegment succeeds, listeners get onResumed right away.
        if (recorder.beginSegment() && recorder.callback != null) {
            recorder.callback.onResumed();
        }

        // State is cleared only after a successful start; filePath points to the subtitle text
        // file of the new recording.
        state.reset();
        File markFile = AppUtils.getTextFile(recordFile);
        if (markFile != null) {
            state.filePath = markFile.getAbsolutePath();
        }
    }

    /**
     * Drops the take: cache is emptied and no snapshot is taken, so a later onSegmentsReady writes no
     * markers or subtitles. Mark and subtitle side files are deleted.
     */
    public void cancelRecording() {
        // Does nothing unless a recording is running.
        if (isRecording()) {
            if (cache == null) {
                cache = new RecordCache();
            } else {
                cache.clear();
            }
            if (state != null) {
                state.reset();
            }

            recorder.endRecording();
            RecordingSaver.clearInfoFile();
            if (recordFile != null) {
                // 删除未完成的录音
                AppUtils.deleteRecursively(AppUtils.getPointsFile(recordFile));
                AppUtils.deleteRecursively(AppUtils.getTextFile(recordFile));
                recordFile = null;
            }
        }
    }

    public void stopRecording(Context context) {
        if (isRecording()) {
            // The cache object is reused between takes; clear() sets samples to null so an old
            // waveform is not saved for a new take.
            if (cache == null) {
                cache = new RecordCache();
            } else {
                cache.clear();
            }

            /* 录音能量为零时给予提示 */
            if (state.peak == 0 && context instanceof Activity && AppPrefs.getInstance().isUnread("r_silence")) {
                Activity activity = (Activity) context;
                CheckBoxDialog dialog = new CheckBoxDialog(activity, R.string.record_silence_tip);
                dialog.showCheckBox = true;
                dialog.positiveTextRes = R.string.common_problems;
                dialog.negativeTextRes = 0;
                dialog.callback = new DialogCallback() {
                    @Override
                    public void onPositive(Object result) {
                        WebActivity.startWeb(activity, null, EventLogger.getUrl(AppUtils.getSavedLocale().getLanguage(), 16), "");
                    }

                    @Override
                    public void onNegative() {
                    }
                };
                // The checkbox is read on dismiss, so a ticked box marks the tip read however the
                // dialog is closed.
                dialog.addOnDismissListener(dialog1 -> {
                    boolean read = dialog.getResult();
                    if (read) {
                        AppPrefs.getInstance().markRead("r_silence");
                    }
                });
                dialog.show();
            }
            // Snapshot must happen before state.reset() below, because onSegmentsReady arrives later
            // and reads only cache.
            cache.subtitles.addAll(state.subtitles);
            // After onProgress reached its cap the list is empty, so sampleCount is 0 and no
            // waveform is built.
            cache.sampleCount = state.powers.size();
            cache.markers.addAll(state.markers);
            cache.markCount = state.markCount;

            // A fresh 300-point array; with fewer than 300 volume points len is 0 and it stays all
            // zeros with maxValue 0.
            cache.waveData.samples = new short[300];
            // 分4段，每段75个点
            long len = cache.sampleCount / cache.waveData.samples.length;
            if (len != 0) {
                int quarter = (int) (cache.sampleCount / 4);
                int perQuarter = cache.waveData.samples.length / 4;
                // 将采到的音量点按 len 为间隔进行抽样，每段抽 perQuarter 个点
                int index = 0;
                for (int j = 0; j < 4; j++) {
                    int start = j * quarter;
                    int end = start + perQuarter * (int) len;
                    for (int i = start; i < end; i = (int) (i + len), index++) {
                        cache.waveData.samples[index] = state.powers.get(i);
                        if (cache.waveData.samples[index] > cache.waveData.maxValue) {
                            cache.waveData.maxValue = cache.waveData.samples[index];
                        }
                    }
                }
            }

            state.reset();

            // Told after the reset, so listeners see an empty subtitle list.
            for (int i = 0; i < markerListeners.size(); i++) {
                RecordListener listener = markerListeners.get(i);
                if (listener != null) {
                    listener.onReset();
                }
            }

            recorder.stopRecording();

            // The info file is cleared once stopRecording() has been called; segments reach
            // onSegmentsReady from the recorder.
            RecordingSaver.clearInfoFile();
            // Cleared so marker and subtitle writes still queued for the worker are dropped in
            // onMessage.
            recordFile = null;
        }
    }

    @Override
    public void onSegmentsReady(List<RecordSegment> segments, long duration) {
        // Read once into a local; the recorder's callback and config are removed so this take no
        // longer reports through them.
        BaseRecorder recorder = this.recorder;
        if (recorder != null) {
            recorder.callback = null;
            recorder.setConfig(null);
        }
        writeRecordInfo(segments, cache.markers, cache.subtitles, cache.markCount);
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onSegmentsReady(segments, duration);
        }
        // A waveform is cached only for a single-segment take with at least 900 volume points
        // (three times the 300 samples), keyed by that file's path; after cancelRecording samples
        // is null and nothing is saved.
        if (segments.size() == 1 && cache.waveData.samples != null) {
            if (cache.sampleCount >= cache.waveData.samples.length * 3) {
                WaveDataCache waveCache = WaveDataCache.getInstance();
                String path = segments.get(0).file.getAbsolutePath();
                waveCache.save(1, waveCache.getKey(path), cache.waveData);
            }
        }
    }

    public void saveSegments(ArrayList<RecordSegment> segments) {
        RecordingSaver.saveSegments(segments);
    }

    /**
     * Only on MIUI: after 3 s, unless cancelPendingStart has been set, shows a reminder
     * notification (when allowed) and a toast about background-start permission.
     */
    public void scheduleBackgroundNotice() {
        final long DELAY = 3000;
        if (MiuiRom.isMiui()) {
            // Reset on each call so an earlier cancel does not suppress this notice; setting it
            // true within the 3 s suppresses both the notification and the toast.
            cancelPendingStart = false;
            MessageDispatcher.getMainHandler().postDelayed(() -> {
                if (!cancelPendingStart) {
                    // 显示通知
                    if (NotificationHelper.areNotificationsEnabled(App.instance)) {
                        // Created lazily, here and in toggleRecording.
                        if (notificationHelper == null) {
                            notificationHelper = new NotificationHelper();
                        }
                        notificationHelper.showRecordReminder(App.instance);
                    }
                    AppUtils.showToastRes(R.string.background_start_permissions);
                }
            }, DELAY);
        }
    }

    public void toggleRecording(Context activity, Intent data) {
        // While a take runs this only flips pause; otherwise it sends AudioRecorderService action
        // 1 with the projection result data and starts nothing directly.
        if (isRecording()) {
            if (recorder.paused) {
                recorder.resume();
            } else {
                recorder.pause();
            }
        } else {
            if (notificationHelper == null) {
                notificationHelper = new NotificationHelper();
            }

            Intent intent = new Intent(activity, AudioRecorderService.class);
            intent.putExtra("action_key", 1);
            intent.putExtra("data_key", data);
            activity.startService(intent);
        }
    }

    public void onSessionStart() {

    }

    public void onSessionEnd() {

    }

    @Override
    public void onStopped() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onStopped();
        }
        // The stop and error callbacks both end by sending action 4 through requestServiceStop.
        requestServiceStop(App.instance);
    }

    public void onStopped2() {

    }

    @Override
    public void onPaused() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPaused();
        }
    }

    @Override
    public void onResumed() {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onResumed();
        }
    }

    @Override
    public void onError(int error, String errorDesc) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onError(error, errorDesc);
        }
        requestServiceStop(App.instance);
    }

    @Override
    public void onProgress(short pcmValue, long sampleIndex, long fileIndex) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onProgress(pcmValue, sampleIndex, fileIndex);
        }
        // peak starts at 0 after reset, so only positive values can raise it.
        if (pcmValue > state.peak) {
            state.peak = pcmValue;
        }
        // One short per progress call; at 737280 entries the list is emptied and sampleFull stops
        // collection until the next reset, so a take that long gets no waveform.
        if (!state.sampleFull) {
            state.powers.add(pcmValue);
            if (state.powers.size() == 737280) {// 防内存溢出
                state.powers.clear();
                state.sampleFull = true;
            }
        }
    }

    public void setAutomaticGain(boolean enable) {
        SharedPreferences pref = AppPrefs.getInstance().prefs;
        BillingChecker.saveBoolean(pref, "automatic_gain", enable);
        this.automaticGain = enable;
    }

    public void setNoiseSuppressor(boolean enable) {
        BillingChecker.saveBoolean(AppPrefs.getInstance().prefs, "noise_suppressor", enable);
        noiseSuppressor = enable;
    }

    /**
     * Mirrors the rate and channel choice of startRecording without its 128000 downgrade, wav
     * switch or saved changes; a recognizer gives 16000 mono, then source 3 sets 44100.
     */
    public int[] getCurrentParams() {
        int[] params;
        int qualityIndex = AppPrefs.getInstance().getRecorderQualityIndex();
        if (qualityIndex == 0) {
            params = new int[]{44100, 256, 2};
        } else if (qualityIndex == 1) {
            params = new int[]{16000, 128, 1};
        } else {
            params = AppPrefs.getInstance().getRecorderParams();
        }

        OnlineSttConfig engine = RecognizerManager.getInstance().getEngine();
        if (engine != null) {
            // 录音时就创建语音识别引擎
            params[0] = 16000;
            params[2] = 1;
        }
        int micSourceIndex = AppPrefs.getInstance().getMicSourceIndex();
        if (micSourceIndex == 3) {
            params[0] = 44100;
        }
        return params;
    }

    public boolean isRecording() {
        return recorder != null && recorder.recording;
    }

    // 为 true 时取消延迟显示的后台启动提示
    public boolean cancelPendingStart;

    public boolean isActivelyRecording() {
        // Returns true when recording and not paused.
        return isRecording() && !recorder.paused;
    }

    public void setPauseOnPowerLow(boolean enable) {
        SharedPreferences pref = AppPrefs.getInstance().prefs;
        pref.edit().putBoolean("pause_on_power_low", enable).apply();
        // apply() updates the in-memory preferences at once, so the read-back yields the new
        // value.
        pauseOnPowerLow = AppPrefs.getInstance().prefs.getBoolean("pause_on_power_low", false);
    }

    public boolean isPauseOnPowerLow() {
        return pauseOnPowerLow;
    }

    public final int getPowerLowThreshold() {
        // Example: the default index 1 picks "10%", and dropping the last character gives 10; an
        // index outside 0 to 2 throws.
        String[] threshold = new String[]{"20%", "10%", "5%"};
        int index = AppPrefs.getInstance().prefs.getInt("power_low_index", 1);
        String percent = threshold[index];
        return Integer.parseInt(percent.substring(0, percent.length() - 1));
    }

    public String[] getPowerLowOptions() {
        return new String[]{"20%", "10%", "5%"};
    }

    /**
     * which indexes the same three options returned by getPowerLowOptions.
     */
    public void setPowerLowIndex(int which) {
        SharedPreferences.Editor editor = AppPrefs.getInstance().prefs.edit();
        editor.putInt("power_low_index", which).apply();
        powerLowThreshold = getPowerLowThreshold();
    }

    public boolean isPauseOnCall() {
        return AppPrefs.getInstance().prefs.getBoolean("pause_on_call", false);
    }

    public final int getOutFormatIndex() {
        return AppPrefs.getInstance().prefs.getInt("out_format_index", 0);
    }

    /**
     * Any index other than 0 to 4 yields an empty extension.
     */
    public String getExtension(int formatIndex) {
        String ext = "";//.aac  .m4a  .amr  .mp3  .wav
        if (formatIndex == 0) {
            ext = ".aac";
        } else if (formatIndex == 1) {
            ext = ".m4a";
        } else if (formatIndex == 2) {
            ext = ".amr";
        } else if (formatIndex == 3) {
            ext = ".mp3";
        } else if (formatIndex == 4) {
            ext = ".wav";
        }
        return ext;
    }

    /**
     * Action 4 asks the service to stop; any exception from startService is printed and ignored.
     */
    public void requestServiceStop(Context context) {
        try {
            Intent intent = new Intent(context, AudioRecorderService.class);
            intent.putExtra("action_key", 4);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * id is a position in state.markers and out-of-range ids do nothing; a copy of the list is
     * posted so the worker writes a fixed list while the main thread keeps editing, and arg1
     * carries the marker time cast to int.
     */
    public void renameMarker(int id, String title) {
        if (id >= 0 && id < state.markers.size()) {
            Marker marker = state.markers.get(id);
            marker.title = title;
            MessageDispatcher.postToWorker(this, 1, (int) marker.timeMs, 0, new ArrayList<>(state.markers));
        }
    }

    /**
     * Same flow as renameMarker, but returns whether an entry was removed.
     */
    public boolean removeMarker(int id) {
        if (id >= 0 && id < state.markers.size()) {
            Marker marker = state.markers.remove(id);
            MessageDispatcher.postToWorker(this, 1, (int) marker.timeMs, 0, new ArrayList<>(state.markers));
            return true;
        }
        return false;
    }

    @Override
    public void onResult(SpeechSegment segment) {
        // The result is copied into a new segment so state keeps its own object.
        SpeechSegment subtitle = new SpeechSegment();
        subtitle.copyFrom(segment);
        if (isRecording()) {
            int size = state.subtitles.size();
            // size taken before the add is the index of a newly appended entry.
            boolean added = state.addSubtitle(subtitle);
            if (added) {
                for (int i = 0; i < markerListeners.size(); i++) {
                    RecordListener listener = markerListeners.get(i);
                    if (listener != null) {
                        listener.onInserted(size);
                    }
                }
            } else if (--size != -1) {
                for (int i = 0; i < markerListeners.size(); i++) {
                    RecordListener listener = markerListeners.get(i);
                    if (listener != null) {
                        listener.onChanged(size);
                    }
                }
            }
        }
        // Only finished segments are appended to the subtitle file, while it is still there.
        if (subtitle.isFinished) {
            MessageDispatcher.postObjToWorker(this, 2, subtitle);
        }
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object data) {
        // Marks and text that reach the worker after the recording stopped have no file left
        if (recordFile == null) return;
        // what 1 rewrites the points file from the posted marker list and the current markCount;
        // what 2 appends one subtitle line to the text file.
        if (what == 1) {// 保存标记
            try {
                AppUtils.writeParcelList((ArrayList<Marker>) data, AppUtils.getPointsFile(recordFile), state.markCount);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (what == 2) {
            SpeechSegment seg = (SpeechSegment) data;
            File subtitleFile = AppUtils.getTextFile(recordFile);
            ArrayList<SpeechSegment> subtitles = new ArrayList<>(1);
            subtitles.add(seg);
            AppUtils.writeLines(subtitles, subtitleFile, true);
        }
    }

    /**
     * Live data of one take, filled by recorder and recognizer callbacks and emptied by reset.
     */
    public static class RecordState {
        public boolean expectNew;//是否需要在列表里插入新段落了
        /**
         * Set once powers reached its cap in onProgress; blocks further volume points.
         */
        public boolean sampleFull;
        /**
         * Written with the markers to the points file and copied into the cache on stop.
         */
        public int markCount;
        public long lastAmpTime = -1000;
        /**
         * One value per onProgress call, sampled into the waveform at stop.
         */
        public ArrayList<Short> powers = new ArrayList<>();
        public short peak;
        public ArrayList<SpeechSegment> subtitles = new ArrayList<>();
        public ArrayList<Marker> markers = new ArrayList<>();
        /**
         * Path of the subtitle text file, set by startRecording.
         */
        public String filePath;
        public SpeechSegment openSegment; // 当前最后一个未结束的段落


        public RecordState() {
            expectNew = true;
        }

        public void reset() {
            markCount = 0;
            peak = 0;
            lastAmpTime = -1000;
            markers.clear();
            powers.clear();
            sampleFull = false;

            subtitles.clear();
            expectNew = true;
            openSegment = null;
        }

        // true 表示要在列表添加段落
        public boolean addSubtitle(SpeechSegment subtitle) {
            // Example: partial "he" with expectNew true is appended and opened (true); partial
            // "hello" only updates the open text (false); finished "hello world" completes the
            // open entry with its text and times and re-arms expectNew (false); a later finished
            // segment with nothing open is appended (true).
            if (subtitle.isFinished) {// 已结束的段落的处理
                if (openSegment == null) {// 是完整的段落
                    boolean ret = subtitles.add(subtitle);
                    expectNew = true;
                    return ret;
                } else { // 未完整的段落，用前面的段落
                    openSegment.isFinished = true;
                    openSegment.text = subtitle.text;
                    openSegment.startTime = subtitle.startTime;
                    openSegment.endTime = subtitle.endTime;

                    openSegment = null;
                    expectNew = true;
                    return false;
                }
            } else {// 未结束的段落的处理
                if (expectNew) {
                    expectNew = false;
                    openSegment = subtitle;
                    return subtitles.add(subtitle);
                } else {
                    if (openSegment != null) {// 更新未结束段落的文字
                        openSegment.text = subtitle.text;
                    }
                }
                return false;
            }
        }
    }

    /**
     * Filled by stopRecording and read by onSegmentsReady after state has been reset.
     */
    public static class RecordCache {
        public WaveDataCache.WaveData waveData = new WaveDataCache.WaveData();
        public long sampleCount = 0;
        public ArrayList<Marker> markers = new ArrayList<>();
        public int markCount;
        public ArrayList<SpeechSegment> subtitles = new ArrayList<>();


        public RecordCache() {
        }

        /**
         * markCount is not reset here; stopRecording overwrites it.
         */
        public void clear() {
            sampleCount = 0;
            markers.clear();
            subtitles.clear();
            waveData.samples = null;
            waveData.maxValue = 0;
        }
    }

    /**
     * Indexes refer to state.subtitles; onReset follows the reset in stopRecording.
     */
    public interface RecordListener {
        void onInserted(int index);

        void onChanged(int index);

        void onReset();
    }

    /**
     * Saves one record entry per segment, with the markers that fall inside it and the full
     * subtitle list; an empty segment list saves nothing.
     */
    public static void writeRecordInfo(List<RecordSegment> segments,
                                       ArrayList<Marker> markers,
                                       ArrayList<SpeechSegment> subtitles,
                                       int markCount) {
        if (segments.size() == 0) {
            return;
        }

        for (RecordSegment segment : segments) {
            ArrayList<Marker> segList = null;
            // 拆分标记，计算每个段落的标记
            if (markers != null) {
                segList = new ArrayList<>();
                for (Marker tag : markers) {
                    // Times become segment-relative and are written into the Marker objects
                    // themselves. Example: with startOffset 5000 and duration 3000, a marker at
                    // 6500 is kept as 1500, and one at 9000 gives 4000 and ends the scan; duration
                    // 0 has no end limit and earlier markers are skipped.
                    long time = tag.timeMs - segment.startOffset;
                    if (segment.duration != 0 && time > segment.duration) {
                        break;
                    }
                    if (time >= 0) {
                        tag.timeMs = time;
                        segList.add(tag);
                    }
                }
            }

            AppConfig config = AppConfig.getInstance();
            config.saveRecordInfo(segment.file.getAbsolutePath(), segment.duration,
                    segment.file.lastModified(), segList, subtitles, 0, markCount);
            // Counted once per saved segment.
            config.unreadCount++;
        }
    }
}
