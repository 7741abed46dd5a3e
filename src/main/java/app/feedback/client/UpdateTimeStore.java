/*
 * Keeps the latest message time seen for each feedback thread id and saves it as a text file named
 * timeMap in the feedback directory. Creating the singleton posts message 1 to the worker, which
 * reads the file as comma-separated id:time pairs and then sets loaded. recordUpdateTime ignores
 * calls until loaded is true, keeps only times newer than the stored one, and posts message 2.
 * Message 2 rewrites the whole file from timeMap under the class lock.
 */
package app.feedback.client;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import app.feedback.FeedbackManager;
import app.net.MessageDispatcher;

public class UpdateTimeStore implements MessageDispatcher.Callback {

    public static volatile UpdateTimeStore instance;
    public HashMap<String, Long> timeMap;
    /**
     * Set only after the file has been read, so times recorded earlier are dropped instead of
     * being overwritten by the loaded map.
     */
    public AtomicBoolean loaded = new AtomicBoolean(false);

    public UpdateTimeStore() {
        MessageDispatcher.postEmptyToWorker(this, 1);
    }

    /**
     * Double-checked locking on the volatile field creates a single instance, so the file is read
     * once.
     */
    public static UpdateTimeStore getInstance() {
        if (instance == null) {
            synchronized (UpdateTimeStore.class) {
                if (instance == null) {
                    instance = new UpdateTimeStore();
                }
            }
        }
        return instance;
    }

    public void recordUpdateTime(String feedId, long time) {
        if (!TextUtils.isEmpty(feedId) && loaded.get()) {
            // timeMap stays null when no file existed, so it is created on the first record.
            if (timeMap == null) {
                timeMap = new HashMap<>();
            }

            Long saved = timeMap.get(feedId);
            // Times only move forward: recording 5000 after 8000 for the same id changes nothing
            // and writes nothing.
            if (saved == null || time > saved) {
                synchronized (UpdateTimeStore.class) {
                    timeMap.put(feedId, time);
                }
                MessageDispatcher.postEmptyToWorker(this, 2);
            }
        }
    }

    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case 1:
                File file = new File(FeedbackManager.getInstance().getFeedbackDir(), "timeMap");
                if (!file.exists()) {
                    timeMap = null;
                } else {
                    String content = null;
                    if (file.exists()) {
                        try {
                            FileInputStream fis = new FileInputStream(file);
                            StringBuilder builder = new StringBuilder();
                            byte[] b = new byte[1024];
                            int n;
                            while ((n = fis.read(b)) != -1) {
                                builder.append(new String(b, 0, n));
                            }
                            fis.close();
                            content = builder.toString();
                        } catch (Exception e) {
                        }
                    }
                    if (TextUtils.isEmpty(content)) {
                        content = null;
                    }

                    if (content != null) {
                        // For example, "42:1000,43:2000" gives {42=1000, 43=2000}; a pair without
                        // exactly one colon, or with a time that is not a number, is skipped.
                        String[] pairs = content.split(",");
                        if (pairs.length != 0) {
                            timeMap = new HashMap<>();
                            for (String pair : pairs) {
                                String[] splits = pair.split(":");
                                if (splits.length == 2) {
                                    try {
                                        timeMap.put(splits[0], Long.parseLong(splits[1]));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                }
                // loaded is set even when the file is missing or unreadable, so recording can
                // start either way.
                loaded.set(true);
                break;
            case 2:
                // Holding the same lock as the put in recordUpdateTime keeps the map from changing
                // while it is written out.
                synchronized (UpdateTimeStore.class) {
                    Set<Map.Entry<String, Long>> entries = timeMap.entrySet();
                    Iterator<Map.Entry<String, Long>> iterator = entries.iterator();
                    if (iterator.hasNext()) {
                        StringBuilder builder = new StringBuilder();
                        while (true) {
                            Map.Entry<String, Long> next = iterator.next();
                            String feedId = next.getKey();
                            Long time = next.getValue();
                            // Uses the same id:time,id:time format that case 1 parses.
                            builder.append(feedId).append(":").append(time);
                            if (iterator.hasNext()) {
                                builder.append(",");
                            } else {
                                file = new File(FeedbackManager.getInstance().getFeedbackDir(), "timeMap");
                                String content = builder.toString();
                                try {
                                    // Passing false truncates the file, so each write replaces it
                                    // with the full current map.
                                    FileOutputStream out = new FileOutputStream(file, false);
                                    try {
                                        out.write(content.getBytes());
                                    } finally {
                                        out.close();
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            }
                        }

                    }
                }

                break;
        }
    }
}
