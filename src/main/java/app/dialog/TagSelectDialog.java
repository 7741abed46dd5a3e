/*
 * Tag picker that lays out a no-tag item, an optional add entry and one item per TagManager tag,
 * and keeps tagViews lined up with the tags by position. It registers as a TagManager listener
 * while its view exists and rebuilds items when the tag count changes. With allowAdd off there is
 * no confirm text, so a tap commits and dismisses at once. With it on, a tap only moves the
 * selection and confirm commits it.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.activity.ManagerTagActivity;
import com.solvavan.superrecorder.view.LineWrapLinearLayout;

import app.data.TagManager;
import app.util.AppUtils;

import java.util.ArrayList;

public class TagSelectDialog extends BaseDialog
        implements TagManager.TagListener {
    /**
     * Tag id of the current choice; an empty string stands for the no-tag item.
     */
    public String selectedTag;
    public LineWrapLinearLayout tagLayout;
    /**
     * Position 0 holds the no-tag item and position i+1 the view for tag i; the add entry is never
     * in this list.
     */
    public ArrayList<TextView> tagViews;
    public boolean allowAdd;

    /**
     * Static accessor used by TagAddCallback to reach the layout.
     */
    public static LineWrapLinearLayout getTagLayout(TagSelectDialog dialog) {
        return dialog.tagLayout;
    }

    public TagSelectDialog(Activity activity, String selectedTag, boolean allowAdd) {
        super(activity);
        this.allowAdd = allowAdd;
        this.selectedTag = selectedTag;
        this.tagViews = new ArrayList<>();
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public CharSequence getMessage() {
        return null;
    }

    @Override
    public void onDismissed(DialogInterface dialog) {
        // Undoes the listener registration made in createContentView.
        TagManager.getInstance().listeners.remove(this);
    }

    @Override
    public View createContentView() {
        // Cleared because each build makes a new no-tag item and new tag views.
        tagViews.clear();
        View layout = inflateView(R.layout.dialog_select_tag);
        layout.findViewById(R.id.ic_setting).setOnClickListener(v -> {
            activity.startActivity(new Intent(activity, ManagerTagActivity.class));
        });
        tagLayout = layout.findViewById(R.id.ll_root);
        tagLayout.addView(
                createTagItem(-1, AppUtils.getStringRes(R.string.no_tag), "", tagLayout)
        );
        if (allowAdd) {
            View addTag = inflateView(R.layout.layout_tag_add, tagLayout);
            addTag.setOnClickListener(v -> {
                BaseDialog editDialog = new EditTextDialog(activity, AppUtils.getStringRes(R.string.new_tag), "");
                editDialog.callback = new TagAddCallback(this);
                editDialog.show();
            });
            // Added right after the no-tag item; the tag items inserted later at positions i+1
            // push it to the end.
            tagLayout.addView(addTag);
        }
        refreshTagViews();

        // Registered only after the views exist, so onCountChanged always has a layout to refresh.
        TagManager.getInstance().listeners.add(this);
        return layout;
    }

    @Override
    public int getPositiveButtonText() {
        return allowAdd ? R.string.dialog_confirm : -1;
    }

    @Override
    public Object getResult() {
        // A tag no longer known to TagManager gives null, the same as any id that indexOfTag does
        // not find.
        return TagManager.getInstance().indexOfTag(selectedTag) == -1 ? null : selectedTag;
    }

    public final void refreshTagViews() {
        if (tagLayout == null) return;
        // The lock on the class object makes refreshes run one at a time across all instances.
        synchronized (TagSelectDialog.class) {
            // index 0 of tagViews is the "no tag" item
            int viewSize = tagViews.size() - 1;
            ArrayList<TagManager.Tag> tags = TagManager.getInstance().tags;
            int tagSize = tags.size();

            // Existing views are reused by position: each takes the id and name of the tag at its
            // index and is deselected.
            for (int i = 0, max = Math.min(viewSize, tagSize); i < max; i++) {
                TagManager.Tag t = tags.get(i);
                TextView v = tagViews.get(i + 1);
                v.setTag(t.id);
                v.setText(t.name);
                v.setSelected(false);
            }

            // With 5 tag views and 3 tags, list positions 4 to 5 and layout children 4 to 5 are
            // removed, leaving the no-tag item and 3 tag views.
            if (viewSize > tagSize) {
                tagViews.subList(tagSize + 1, viewSize + 1).clear();
                tagLayout.removeViews(tagSize + 1, viewSize - tagSize);
            } else if (viewSize < tagSize) {
                // With 2 views and 4 tags, tags 2 and 3 are appended to tagViews and inserted at
                // layout positions 3 and 4, ahead of the add entry.
                for (int i = viewSize; i < tagSize; i++) {
                    TagManager.Tag t = tags.get(i);
                    tagLayout.addView(
                            createTagItem(-1, t.name, t.id, tagLayout),
                            i + 1
                    );
                }
            }
        }
        // Selection is applied again after the rebuild, because the loop above cleared it from
        // every reused view.
        setTagSelected(TagManager.getInstance().indexOfTag(selectedTag), true);
    }

    /**
     * Each item's view tag holds its tag id, read back here as a String.
     */
    public View.OnClickListener tagClickListener = v -> {
        String tagName = (String) v.getTag();
        selectTag(tagName);
    };

    public final View createTagItem(int index, String text, String tag, ViewGroup parent) {
        TextView tagView = (TextView) inflateView(R.layout.layout_tag_item, parent);
        tagView.setText(text);
        // -1 appends the view; any other index inserts it at that list position, so it must be at
        // most the list size.
        if (index == -1) {
            tagViews.add(tagView);
        } else {
            tagViews.add(index, tagView);
        }
        tagView.setTag(tag);
        tagView.setOnClickListener(tagClickListener);
        return tagView;
    }

    public final void selectTag(String tagName) {
        // Tapping the current choice again commits only when there is no confirm text; otherwise
        // it is ignored.
        if (tagName.equals(selectedTag)) {
            if (getPositiveButtonText() == -1) {
                onPositiveClick();
                dismissDialog();
            }
            return;
        }
        TagManager tm = TagManager.getInstance();
        // The old item is deselected before selectedTag changes, since the index comes from the
        // old id.
        setTagSelected(tm.indexOfTag(selectedTag), false);
        selectedTag = tagName;
        setTagSelected(tm.indexOfTag(selectedTag), true);

        if (getPositiveButtonText() == -1) {
            onPositiveClick();
            dismissDialog();
        }
    }

    public final void setTagSelected(int index, boolean selected) {
        // Index -1 selects position 0, the no-tag item; indexes beyond the built views are
        // ignored.
        if (index < tagViews.size() - 1) {
            tagViews.get(index + 1).setSelected(selected);
        }
    }

    @Override
    public void onCountChanged(int index) {
        // Every count change triggers a full refresh.
        refreshTagViews();
    }
}
