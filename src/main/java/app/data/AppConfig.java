package app.data;

import android.os.Looper;

import com.solvavan.superrecorder.App;
import com.solvavan.superrecorder.dao.AudioDao;
import com.solvavan.superrecorder.dao.data.Audio;
import com.solvavan.superrecorder.helper.MyDatabase;

import app.data.edit.Marker;
import app.data.edit.RecordingItem;
import app.data.sign.SpeechSegment;
import app.net.MessageDispatcher;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recordings: every Audio row of the recordings database as a RecordingItem, with the sort,
 * the tag filter, the selection and the search results of the list screens. Rows are read and
 * written on the worker thread; the lists change on the main thread only.
 */
public class AppConfig implements MessageDispatcher.Callback {
    /**
     * volatile lets the double-checked lock in getInstance see a fully built instance.
     */
    public static volatile AppConfig instance;

    /**
     * Every recording, in the order of sortBasis.
     */
    public ArrayList<RecordingItem> recordings = new ArrayList<>();
    /**
     * The recordings the list shows: all of them, or those with the tag of tagFilter.
     */
    public ArrayList<RecordingItem> allItems = new ArrayList<>();
    public ArrayList<RecordingItem> selectedItems = new ArrayList<>();
    public ArrayList<RecordingItem> searchResults;
    /**
     * Index into R.array.sort_basis: newest, oldest, name A-Z, name Z-A, longest, shortest.
     */
    public int sortBasis;
    public int sortMode;
    public String tagFilter;
    /**
     * Recordings saved since the list was last opened (the badge on the list button).
     */
    public int unreadCount;
    public DataListener dataListener;
    public SelectionListener selectionListener;
    public ListListener listListener;

    public interface DataListener {
        void onDataChanged();

        void onItemRangeChanged(int start, int count);

        void onItemRangeRemoved(int start, int count);

        void onItemRangeInserted(int start, int count);
    }

    public interface SelectionListener {
        void onSelectionChanged(int count);
    }

    public interface ListListener {
        void refreshList();
    }

    public AppConfig() {
        // The lists stay empty until the worker has loaded the rows and message 5 hands them to
        // the main thread.
        MessageDispatcher.postEmptyToWorker(this, 0);
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig();
                }
            }
        }
        return instance;
    }

    /**
     * basis is a sortBasis index; 0 and any unknown value sort newest first. Cases 3 and 4 swap
     * the operands to sort descending.
     */
    public static int compareItems(int basis, RecordingItem p1, RecordingItem p2) {
        switch (basis) {
            case 1:
                return Long.compare(p1.audio.getCreateTime(), p2.audio.getCreateTime());
            case 2:
                return p1.getTitle().compareToIgnoreCase(p2.getTitle());
            case 3:
                return p2.getTitle().compareToIgnoreCase(p1.getTitle());
            case 4:
                return Long.compare(p2.getDuration(), p1.getDuration());
            case 5:
                return Long.compare(p1.getDuration(), p2.getDuration());
            default:
                return Long.compare(p2.audio.getCreateTime(), p1.audio.getCreateTime());
        }
    }

    public AudioDao audioDao() {
        return MyDatabase.getDatabase(App.instance).audioDao();
    }

    /**
     * Out of range gives null, not an exception; every caller here checks for null.
     */
    public RecordingItem getItem(int position) {
        return position >= 0 && position < allItems.size() ? allItems.get(position) : null;
    }

    public int getRecordingCount() {
        return allItems.size();
    }

    public int indexOfItem(RecordingItem item) {
        return allItems.indexOf(item);
    }

    /**
     * The search results, which the search screen shows.
     */
    public List getItems() {
        // Null while no search result list has been set.
        return searchResults;
    }

    public String getTagName() {
        return TagManager.getInstance().getTagName(tagFilter);
    }

    /**
     * Shows the recordings with this tag id, or all of them for null, in the order of sortBasis.
     */
    public void setTagFilter(String tag) {
        tagFilter = tag;
        // The full list is sorted first, so allItems, filled in its order, is sorted too;
        // insertionIndex relies on both being sorted.
        Collections.sort(recordings, (p1, p2) -> compareItems(sortBasis, p1, p2));
        allItems.clear();
        for (RecordingItem item : recordings) {
            // Exact match against the item's whole tags value.
            if (tag == null || tag.equals(item.getTags())) {
                allItems.add(item);
            }
        }
        // Hidden items leave the selection, so bulk actions touch only rows the list shows.
        selectedItems.retainAll(allItems);
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        if (dataListener != null) {
            dataListener.onDataChanged();
        }
    }

    /**
     * Unlike toggleSelection, this tells no listener; an item already selected is not added twice.
     */
    public void selectItem(int position) {
        RecordingItem item = getItem(position);
        if (item != null && !selectedItems.contains(item)) {
            selectedItems.add(item);
        }
    }

    public void toggleSelection(int position) {
        RecordingItem item = getItem(position);
        if (item == null) {
            return;
        }
        // remove returns false when the item was not selected, so one call flips its state.
        if (!selectedItems.remove(item)) {
            selectedItems.add(item);
        }
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedItems.size());
        }
    }

    /**
     * Deletes the recording's files and row. False when the audio file stays.
     */
    public boolean deleteItem(int position) {
        RecordingItem item = getItem(position);
        // Files go first: when the audio file stays, the row and list entry stay as well.
        if (item == null || !item.deleteFiles()) {
            return false;
        }
        removeItem(item);
        if (dataListener != null) {
            // The position from before the removal is the one the adapter still holds.
            dataListener.onItemRangeRemoved(position, 1);
        }
        return true;
    }

    public void deleteItems(ArrayList<RecordingItem> items) {
        // Iterates over a copy: removeItem changes selectedItems, which may be the very list
        // passed in.
        for (RecordingItem item : new ArrayList<>(items)) {
            if (item.deleteFiles()) {
                removeItem(item);
            }
        }
        notifyDataChanged();
    }

    public final void removeItem(RecordingItem item) {
        recordings.remove(item);
        allItems.remove(item);
        selectedItems.remove(item);
        // The row is deleted on the worker after the item has left the lists.
        MessageDispatcher.postObjToWorker(this, 2, item);
        // The search screen refreshes only when it held this item.
        if (searchResults != null && searchResults.remove(item) && listListener != null) {
            listListener.refreshList();
        }
    }

    /**
     * Renames the audio file (its extension stays) and sets the tag id. False when the new name is
     * empty, a file of the new name exists or the file cannot be renamed.
     */
    public boolean rename(int position, String name, String tag) {
        RecordingItem item = getItem(position);
        if (item == null) {
            return false;
        }
        if (!name.equals(item.getTitle())) {
            File file = new File(item.getPath());
            // The extension is the file name past its base name: with a base name of "talk",
            // "talk.m4a" gives ".m4a".
            String extension = file.getName().substring(AppUtils.getBaseName(item.getPath()).length());
            File target = new File(file.getParentFile(), name + extension);
            // The checks short-circuit, so the file is renamed only when the name is not empty and
            // the target is free.
            if (name.isEmpty() || target.exists() || !file.renameTo(target)) {
                return false;
            }
            item.audio.setPath(target.getAbsolutePath());
            item.title = null;
        }
        // The tag is set even when the name stays the same.
        item.audio.setTags(tag);
        MessageDispatcher.postObjToWorker(this, 3, item);
        if (dataListener != null) {
            dataListener.onItemRangeChanged(position, 1);
        }
        if (listListener != null) {
            listListener.refreshList();
        }
        return true;
    }

    /**
     * After the marks of the recording at this position changed and were written (writeInfo):
     * saves its row, whose info file and version writeInfo may have set, and refreshes its list row.
     */
    public void markSegmentEdited(int position) {
        RecordingItem item = getItem(position);
        if (item == null) {
            return;
        }
        MessageDispatcher.postObjToWorker(this, 3, item);
        if (dataListener != null) {
            dataListener.onItemRangeChanged(position, 1);
        }
    }

    /**
     * Registers audio files picked from other apps; a file outside the recorder directory is
     * copied into it first.
     */
    public void importFiles(ArrayList<String> paths) {
        for (String path : paths) {
            MessageDispatcher.postObjToWorker(this, 4, path);
        }
    }

    /**
     * Registers a recorded file (fromFlag 0) with its markers and transcript.
     */
    public void saveRecordInfo(String path, long durationMs, long lastModified, ArrayList<Marker> markers,
                               ArrayList<SpeechSegment> segments, int fromFlag, int markCount) {
        // A durationMs of 0 means unknown: the duration is read from the file.
        RecordingItem item = new RecordingItem(path, durationMs != 0 ? durationMs : AppUtils.getAudioDuration(path), fromFlag, lastModified, markers, segments, markCount);
        // listed at once: the recorder screen renames the saved items right after this
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the item is listed before this method returns.
            onMessage(6, 0, 0, item);
        } else {
            // the list's views change on the main thread only (the voice changer saves on its own)
            MessageDispatcher.postObjToMain(this, 6, item);
        }
        // The item is listed before it has a row id; the worker sets the id once the insert runs.
        MessageDispatcher.postObjToWorker(this, 1, item);
    }

    /**
     * Registers the output file of an edit (fromFlag 2), with the markers and transcript it keeps.
     */
    public void saveEditState(String path, ArrayList<Marker> markers, int markCount, ArrayList<SpeechSegment> segments) {
        File file = new File(path);
        saveRecordInfo(path, AppUtils.getAudioDuration(path), file.lastModified(), markers, segments, 2, markCount);
    }

    /**
     * Worker: 0 loads the rows, 1 inserts the row of a listed item, 2 deletes, 3 updates, 4 imports a file. Main: 5
     * takes the loaded items, 6 adds an inserted one.
     */
    @Override
    public void onMessage(int what, int arg1, int arg2, Object obj) {
        switch (what) {
            case 0:
                ArrayList<RecordingItem> loaded = new ArrayList<>();
                for (Audio audio : audioDao().getAll()) {
                    loaded.add(new RecordingItem(audio));
                }
                MessageDispatcher.postObjToMain(this, 5, loaded);
                break;
            case 1:
                RecordingItem item = (RecordingItem) obj;
                // insert returns the new row's id, which later updates and deletes use.
                item.audio.setId(audioDao().insert(item.audio));
                break;
            case 2:
                audioDao().delete(((RecordingItem) obj).audio);
                break;
            case 3:
                audioDao().update(((RecordingItem) obj).audio);
                break;
            case 4:
                File file = new File((String) obj);
                if (!file.isFile()) {
                    break;
                }
                File dir = AppUtils.getRecorderDir().getAbsoluteFile();
                // A file already in the recorder directory is registered where it is, without a
                // copy.
                if (!dir.equals(file.getAbsoluteFile().getParentFile())) {
                    // The copy's name comes from getUniqueFile; when the copy fails nothing is
                    // registered.
                    File copy = AppUtils.getUniqueFile(dir, file.getName());
                    if (!AppUtils.copyPath(file.getAbsolutePath(), copy.getAbsolutePath(), false, false, false)) {
                        break;
                    }
                    file = copy;
                }
                item = new RecordingItem(file.getAbsolutePath(), AppUtils.getAudioDuration(file.getAbsolutePath()),
                        1, file.lastModified(), null, null, 0);
                item.audio.setId(audioDao().insert(item.audio));
                MessageDispatcher.postObjToMain(this, 6, item);
                break;
            case 5:
                // Added to, not replaced, so items inserted through 6 before the load finished are
                // kept.
                recordings.addAll((ArrayList<RecordingItem>) obj);
                // Re-sorts everything and applies the current tag filter.
                setTagFilter(tagFilter);
                break;
            case 6:
                item = (RecordingItem) obj;
                // Inserted at its sorted place, so recordings stays in the order of sortBasis
                // without a full sort.
                recordings.add(insertionIndex(recordings, item), item);
                if (tagFilter == null || tagFilter.equals(item.getTags())) {
                    int position = insertionIndex(allItems, item);
                    allItems.add(position, item);
                    if (dataListener != null) {
                        dataListener.onItemRangeInserted(position, 1);
                    }
                }
                break;
        }
    }

    public final int insertionIndex(ArrayList<RecordingItem> list, RecordingItem item) {
        int index = 0;
        // Stops at the first item that sorts after the new one, so among equal keys the new item
        // goes last. In a newest-first list a newer recording lands at 0.
        while (index < list.size() && compareItems(sortBasis, list.get(index), item) <= 0) {
            index++;
        }
        return index;
    }
}
