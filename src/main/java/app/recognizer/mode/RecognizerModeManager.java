/*
 * Keeps every recognizer mode known to the app in memory, keyed by mode id and version code,
 * mirrors changes to the database on a worker thread, and drives downloads and extraction. States
 * run 1 queued, 2 downloading, 3 paused, 4 archive downloaded, 5 unpacked. Database writes and the
 * initial load run as worker events through MessageDispatcher, while view and progress
 * notifications go to the main thread. Each download completion or failure reschedules, and a
 * completed archive is handed to ModeExtractThread.
 */
package app.recognizer.mode;

import android.Manifest;

import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.dao.RecognizerModeDao;
import com.solvavan.superrecorder.dao.data.RecognizerMode;
import com.solvavan.superrecorder.helper.MyDatabase;

import app.data.edit.RecordInfo;
import app.data.sign.Callback;
import app.media.wave.PermissionHelper;
import app.net.DownloadManager;
import app.net.MessageDispatcher;
import app.stt.OfflineSttFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class RecognizerModeManager implements MessageDispatcher.Callback, DownloadManager.DownloadListener {
    private static final int EVENT_INIT = 0;
    public static final int EVENT_INSERT = 1;
    public static final int EVENT_UPDATE = 2;
    private static final int EVENT_DELETE = 3;
    private static final int EVENT_NOTIFY_VIEWS = 4;
    private static final int EVENT_NOTIFY_PROGRESS = 5;

    public interface ModeView {
    }

    public interface ModeListener {
    }

    public static volatile RecognizerModeManager instance;
    /**
     * True means the database load has not been queued yet; it turns false only once permissions
     * and a writable database let the init event be posted, so every getInstance call retries
     * until then.
     */
    public volatile boolean ready = true;
    public File modeDir;
    public RecognizerModeDao recognizerDao;
    public DownloadManager downloader;
    /**
     * Keys have the form modeId&versionCode, built by modeKey and rebuilt the same way by getMode.
     */
    public HashMap<String, RecognizerMode> modesByKey = new HashMap<>();
    public Callback progressCallback;
    /**
     * How many modes scheduleDownloads lets sit in state 2 at once.
     */
    public int maxDownloads = 3;
    public ArrayList<ModeView> views = new ArrayList<>();

    public ArrayList<ModeListener> listeners = new ArrayList<>();

    /**
     * Maps a download URL to its mode key while the transfer runs, so downloader callbacks, which
     * carry only the URL, can find their mode.
     */
    public HashMap<String, String> pendingPaths = new HashMap<>();

    public RecognizerModeManager() {
        downloader = DownloadManager.getInstance();
    }

    public static RecognizerModeManager getInstance() {
        if (instance == null) {
            synchronized (RecognizerModeManager.class) {
                if (instance == null) {
                    instance = new RecognizerModeManager();
                }
            }
        }
        instance.ensureReady();
        return instance;
    }

    public final void ensureReady() {
        if (!ready) {
            return;
        }
        // Checked again under the lock so two threads cannot both post the init event.
        synchronized (RecognizerModeManager.class) {
            if (ready) {
                boolean allOk = false;
                if (PermissionHelper.hasPermissions(App.instance,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE})
                        && MyDatabase.isDatabaseWritable()) {
                    MessageDispatcher.postEmptyToWorker(this, EVENT_INIT);
                    allOk = true;
                }
                if (allOk) {
                    ready = false;
                }
            }
        }
    }

    @Override
    public void onMessage(int event, int param1, int param2, Object payload) {
        if (event == EVENT_INIT) {
            modeDir = new File(App.instance.getFilesDir(), "recognizer/mode/download");
            if (!modeDir.exists()) {
                //noinspection ResultOfMethodCallIgnored
                modeDir.mkdirs();
            }
            recognizerDao = MyDatabase.getDatabase(App.instance).recognizerModeDao();
            List<RecognizerMode> modes = recognizerDao.getAll();
            for (RecognizerMode mode : modes) {
                int state = mode.getState();
                // records in state 4 or 5 whose files are gone are removed
                if ((state == 4 || state == 5) && !new File(mode.getPath()).exists()) {
                    // The deletion is queued as a later worker event and the row is left out of
                    // the map.
                    MessageDispatcher.postObjToWorker(this, EVENT_DELETE, mode);
                    continue;
                }
                String key = modeKey(mode);
                // A row still queued or downloading at load time is restored as paused, with its
                // current size read from the partial temp file.
                if (state == 1 || state == 2) {
                    mode.setState(3);
                }
                if (mode.getState() == 3) {
                    File tempFile = tempFile(key);
                    if (tempFile.exists()) {
                        mode.setCurrentSize(tempFile.length());
                    }
                }
                modesByKey.put(key, mode);
            }
            MessageDispatcher.postEmptyToMain(this, EVENT_NOTIFY_PROGRESS);

            // Each row left in state 4 gets its own extraction thread.
            for (RecognizerMode mode : modes) {
                if (mode.getState() == 4) {
                    ModeExtractThread task = new ModeExtractThread(this, mode);
                    task.start();
                }
            }
        } else if (event == EVENT_INSERT) {
            // Writes are skipped until EVENT_INIT has set up the DAO.
            if (recognizerDao == null) {
                return;
            }
            if (payload instanceof RecognizerMode) {
                RecognizerMode mode = (RecognizerMode) payload;
                long id = recognizerDao.insert(mode);
                // On success the generated id is stored on the object so later update and delete
                // events address that row.
                if (id != -1) {
                    mode.setId(id);
                }
            }
        } else if (event == EVENT_UPDATE) {
            if (recognizerDao == null) {
                return;
            }
            if (payload instanceof RecognizerMode) {
                RecognizerMode mode = (RecognizerMode) payload;
                recognizerDao.update(mode);
            }
        } else if (event == EVENT_DELETE) {
            if (recognizerDao == null) {
                return;
            }
            if (payload instanceof RecognizerMode) {
                RecognizerMode mode = (RecognizerMode) payload;
                recognizerDao.delete(mode);
            }
        } else if (event == EVENT_NOTIFY_VIEWS) {
            for (int i = 0; i < views.size(); i++) {
                ModeView v = views.get(i);
                // Every registered view is cast to OfflineSttFragment and its list adapter
                // redrawn.
                if (v != null) {
                    ((OfflineSttFragment) v).adapter.notifyDataSetChanged();
                }
            }
        } else if (event == EVENT_NOTIFY_PROGRESS) {
            if (progressCallback != null) {
                progressCallback.onChanged();
            }
        }
    }

    // starts queued downloads up to the limit and re-queues running ones beyond it
    public final void scheduleDownloads() {
        // activeCount counts modes already running plus those started here; once it reaches
        // maxDownloads, any further running mode is re-queued and its call cancelled. Example with
        // maxDownloads 3 and states met in the order 2, 1, 1, 2: the first counts, the next two
        // start, the last goes back to state 1. HashMap iteration order decides which modes get a
        // slot.
        int activeCount = 0;
        Iterator<String> iterator = modesByKey.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            RecognizerMode mode = modesByKey.get(key);
            if (mode != null) {
                int state = mode.getState();
                if (activeCount < maxDownloads) {
                    if (state == 2) {
                        activeCount = activeCount + 1;
                    } else if (state == 1) {
                        mode.setState(2);
                        activeCount = activeCount + 1;
                        String downloadKey = modeKey(mode);
                        // While queued or downloading, path holds the download URL; it becomes the
                        // archive path on completion and the folder after extraction.
                        String url = mode.getPath();
                        File tempFile = tempFile(downloadKey);
                        // The finished file is named by the mode key plus the extension the
                        // downloader takes from the URL, while partial data goes to the file from
                        // tempFile.
                        File modeFile = new File(modeDir, downloadKey + downloader.getExtension(url));
                        downloader.download(url, tempFile, modeFile, this);
                        pendingPaths.put(url, downloadKey);
                        MessageDispatcher.postObjToWorker(this, EVENT_UPDATE, mode);
                    }
                } else if (state == 2) {
                    mode.setState(1);
                    // discardMode cancels the running call and queues a save of the re-queued
                    // state.
                    discardMode(mode);
                }
            }
        }
        MessageDispatcher.postEmptyToMain(this, EVENT_NOTIFY_VIEWS);
    }

    public final File tempFile(String key) {
        // For key 7&3 this gives tem_7&3.temp in the download folder; EVENT_INIT reads its length
        // to restore the progress of paused modes.
        return new File(modeDir, "tem_" + key + ".temp");
    }

    public final String modeKey(RecognizerMode mode) {
        return mode.getModeId() + "&" + mode.getVersionCode();
    }

    public final String entryKey(RecordInfo info) {
        return info.id + "&" + info.state;
    }

    public final void notifyViews() {
        MessageDispatcher.postEmptyToMain(this, EVENT_NOTIFY_VIEWS);
    }

    public final void extractMode(RecognizerMode mode) {
        ModeExtractThread task = new ModeExtractThread(this, mode);
        task.start();
    }

    public final void saveMode(RecognizerMode mode) {
        MessageDispatcher.postObjToWorker(this, EVENT_UPDATE, mode);
    }

    public final void deleteMode(RecognizerMode mode) {
        MessageDispatcher.postObjToWorker(this, EVENT_DELETE, mode);
    }

    public final void discardMode(RecognizerMode mode) {
        String url = mode.getPath();
        // Only a call the downloader still tracks under this URL is cancelled; the pendingPaths
        // entry is removed either way, so later callbacks for the URL find no mode.
        if (downloader.calls.containsKey(url)) {
            downloader.calls.remove(url).cancel();
        }
        pendingPaths.remove(url);
        MessageDispatcher.postObjToWorker(this, EVENT_UPDATE, mode);
    }

    @Override
    public void onDownloadStart(String url, int totalSize, int currentSize) {
        onDownloadProgress(url, totalSize, currentSize);
    }

    @Override
    public void onDownloadProgress(String url, int totalSize, int currentSize) {
        // An unknown URL yields a null key and no mode, but the notifications are still posted.
        RecognizerMode mode = modesByKey.get(pendingPaths.get(url));
        if (mode != null) {
            mode.setTotalSize(totalSize);
            mode.setCurrentSize(currentSize);
        }
        MessageDispatcher.postEmptyToMain(this, EVENT_NOTIFY_PROGRESS);
        // the rows of the model screen show the progress
        notifyViews();
    }

    /**
     * The archive is in place: the mode points at it (state 4) until it is unzipped (state 5),
     * and the next queued download starts.
     */
    @Override
    public void onDownloadComplete(String url, File file) {
        // The URL entry is removed here, so a repeated callback for it finds no mode.
        RecognizerMode mode = modesByKey.get(pendingPaths.remove(url));
        if (mode != null) {
            mode.setPath(file.getAbsolutePath());
            mode.setState(4);
            saveMode(mode);
            extractMode(mode);
        }
        scheduleDownloads();
    }

    /**
     * A failed download pauses (state 3) with its part kept, so it can be resumed.
     */
    @Override
    public void onDownloadFailure(String url, String message) {
        // State 3 does not count in scheduleDownloads, so the freed slot goes to a queued mode.
        RecognizerMode mode = modesByKey.get(pendingPaths.remove(url));
        if (mode != null) {
            mode.setState(3);
            saveMode(mode);
        }
        scheduleDownloads();
    }

    public RecognizerMode getMode(int modeId, int versionCode) {
        // Same key shape as modeKey, so lookups match the entries EVENT_INIT puts in the map.
        String key = modeId + "&" + versionCode;
        return modesByKey.get(key);
    }

    public RecognizerMode getModeFor(RecordInfo info) {
        String key = entryKey(info);
        return modesByKey.get(key);
    }

    /**
     * Builds entries from the modes in memory for ModeSelector's fallback list, in HashMap order;
     * the path carries whatever the mode holds for its state (URL, archive or folder), source is
     * empty and size is the recorded total.
     */
    public ArrayList<RecordInfo> listModes() {
        ArrayList<RecordInfo> result = new ArrayList<>();
        Iterator<String> iterator = modesByKey.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            RecognizerMode mode = modesByKey.get(key);
            if (mode != null) {
                result.add(new RecordInfo(mode.getModeId(), mode.getPath(),
                        mode.getTitle(), mode.getVersionCode(),
                        mode.getVersionName(), "", mode.getTotalSize()));
            }
        }
        return result;
    }
}
