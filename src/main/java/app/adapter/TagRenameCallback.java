package app.adapter;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;

import app.data.TagManager;
import app.dialog.DialogCallback;
import app.net.MessageDispatcher;

/**
 * 重命名标签的回调类
 */
public class TagRenameCallback implements DialogCallback {

    /**
     * Holds the tag's position when the dialog opened; it points at the wrong tag if the list
     * changes in between.
     */
    public final int position;
    public final TagAdapter adapter;

    public TagRenameCallback(TagAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onNegative() {
        // Do nothing
    }

    @Override
    public void onPositive(Object arg) {
        String name = (String) arg;
        TagManager manager = TagManager.getInstance();
        // A null name from sanitize means the name was rejected, so nothing is saved and the
        // failure toast is shown.
        String checkedName = manager.sanitize(name);
        boolean success;
        if (checkedName == null) {
            success = false;
        } else {
            TagManager.Tag tag = manager.tags.get(position);
            if (tag != null) {
                tag.name = checkedName;
                // The name map is kept in step with the tag list so lookups by id see the new
                // name.
                manager.tagNames.put(tag.id, tag.name);
            }
            // The rewrite is queued, then listeners are told; both happen even if the tag lookup
            // gave null.
            MessageDispatcher.postEmptyToWorker(manager, 2);
            manager.notifyCountChanged();
            success = true;
        }
        if (success) {
            adapter.notifyItemChanged(position);
        }
        int message = success ? R.string.save_success : R.string.dialog_rename_fail;
        AppUtils.showToastRes(message);
    }
}
