/*
 * Holds the user's tags in memory, newest first, with an id-to-name map, and keeps them in a file
 * under the recorder root as "id>>name" entries joined by ",," in creation order. File work runs
 * on a worker through MessageDispatcher: message 0 loads, 1 appends one entry, 2 rewrites the
 * whole list. Loading waits until storage permission lets getTagFile return a file. List filling
 * and listener calls happen on the main thread.
 */
package app.data;

import android.text.TextUtils;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.App;

import app.media.wave.PermissionHelper;
import app.net.MessageDispatcher;
import app.util.AppUtils;
import app.common.BillingChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class TagManager implements MessageDispatcher.Callback {
    public static volatile TagManager instance;
    public File tagFile;
    public ArrayList<Tag> tags = new ArrayList<>();
    public HashMap<String, String> tagNames = new HashMap<>();
    public ArrayList<TagListener> listeners = new ArrayList<>();

    public static TagManager getInstance() {
        if (instance == null) {
            synchronized (TagManager.class) {
                if (instance == null) {
                    instance = new TagManager();
                }
            }
        }
        // Each call retries until the tag file is available, then clears pendingLoad so the load
        // is posted only once.
        if (instance.pendingLoad) {
            if (instance.getTagFile() != null) {
                instance.pendingLoad = false;
                MessageDispatcher.postEmptyToWorker(instance, 0);
            }
        }
        return instance;
    }

    // 有存储权限（标签文件可用）时才读取标签
    public boolean pendingLoad = true;

    public final File getTagFile() {
        // Cached after the first success; without both storage permissions or a creatable db
        // directory it returns null and checks again on the next call.
        if (tagFile == null) {
            if (!PermissionHelper.hasPermissions(App.instance,
                    new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                            "android.permission.WRITE_EXTERNAL_STORAGE"})) {
                    return null;
            }
            File tagFile = new File(AppUtils.getRecorderRoot(), "db/tags");
            File parent = tagFile.getParentFile();
            if (parent == null) {
                return null;
            }
            if (!parent.exists()) {
                if (!parent.mkdirs()) {
                    return null;
                }
            }
            this.tagFile = tagFile;
        }
        return tagFile;
    }

    public String getTagName(String tagId) {
        // Falls back to the no_tag string for a null or unknown id.
        String tagName = AppUtils.getStringRes(R.string.no_tag);
        if (tagId != null) {
            String name = tagNames.get(tagId);
            if (name != null) {
                tagName = name;
            }
        }
        return tagName;
    }

    /**
     * Like the method above, but falls back to autoTagName.
     */
    public String getTagName(String tagId, String autoTagName) {
        String tagName = autoTagName;
        if (tagId != null) {
            String name = tagNames.get(tagId);
            if (name != null) {
                tagName = name;
            }
        }
        return tagName;
    }

    /**
     * Linear scan by id; returns the first match, or -1 for a null or absent id.
     */
    public int indexOfTag(String tagId) {
        int index = -1;
        if (tagId == null) {
            return index;
        }
        for (int i = 0; i < tags.size(); i++) {
            if (tagId.equals(tags.get(i).id)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public Tag addTag(String tagName) {
        // The separators ",," and ">>", and a comma ending the name, are replaced in names so a
        // saved entry always splits back into exactly two parts.
        String name = sanitize(tagName);
        // A null or empty name adds nothing.
        if (name == null) {
            return null;
        }
        Tag tag = new Tag(name);
        // Inserted at index 0 so the newest tag comes first, the same order a load produces.
        tags.add(0, tag);
        tagNames.put(tag.id, name);
        MessageDispatcher.postObjToWorker(this, 1, tag.toString());
        notifyCountChanged();
        return tag;
    }

    /**
     * Example: "a,,b>>c," becomes "a_b>>c,", then "a_b:c,", then "a_b:c_".
     */
    public final String sanitize(String tagName) {
        if (TextUtils.isEmpty(tagName)) {
            return null;
        }
        String sanitized = tagName.replaceAll(",,", "_");
        sanitized = sanitized.replaceAll(">>", ":");
        sanitized = sanitized.replaceAll(",$", "_");
        return sanitized;
    }


    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        if (what == 0) {
            File tagFile = getTagFile();
            if (tagFile == null) {
                return;
            } else {
                String content = AppUtils.readFileText(tagFile);
                if (!TextUtils.isEmpty(content)) {
                    String[] split = content.split(",,");
                    // The file is read backwards so the newest tag ends up at index 0, matching
                    // addTag. The lists are filled on the main thread, which alone changes them.
                    MessageDispatcher.getMainHandler().post(() -> {
                        for (int i = split.length - 1; i > -1; i--) {
                            String data = split[i];
                            String[] parts = data.split(">>");
                            // Entries that do not split into exactly two parts on ">>" are
                            // skipped.
                            if (parts.length == 2) {
                                Tag tag = new Tag(parts[0], parts[1]);
                                tags.add(tag);
                                tagNames.put(parts[0], tag.name);
                            }
                        }
                    });
                }
            }
        } else if (what == 1) {
            String content = (String) obj;
            // The separator is left out only when the file is still empty.
            if (getTagFile().length() > 0) {
                content = BillingChecker.concat(",,", content);
            }
            AppUtils.writeStringToFile(content, getTagFile(), true);
        } else if (what == 2) {
            // Full rewrite: entries are prepended, which reverses list order back to file order.
            // The trailing ",," is removed, and an empty list empties the file.
            StringBuilder sb = new StringBuilder();
            // Example: tags [3>>c, 2>>b, 1>>a] give "1>>a,,2>>b,,3>>c".
            for (Tag tag : tags) {
                String item = tag.toString() + ",,";
                sb.insert(0, item);
            }
            int length = sb.length();
            if (length > 2) {
                sb.delete(length - 2, length);
            }
            AppUtils.writeStringToFile(sb.toString(), getTagFile(), false);
        }
    }

    public final void notifyCountChanged() {
        // Posted to the main thread, so listeners run there and get the size at the time they run.
        MessageDispatcher.getMainHandler().post(()->{
            for (int i = 0; i < listeners.size(); i++) {
                TagListener listener = listeners.get(i);
                if (listener != null) {
                    listener.onCountChanged(tags.size());
                }
            }
        });
    }

    public static class Tag {
        public String id;//唯一id的拼接，避免相同名称无法区分
        public String name;// 为了导出成字符串 ，分隔符尽量使用多次，规避名字中带分隔符的可能

        /**
         * The id is the current time in milliseconds.
         */
        public Tag(String name) {
            this.id = System.currentTimeMillis() + "";
            this.name = name;
        }

        public Tag(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * The same format the load step splits on ">>".
         */
        @Override
        public String toString() {
            return id + ">>" + name;
        }
    }
    public interface TagListener {

        // 标签数量改变
        void onCountChanged(int count);
    }
}
