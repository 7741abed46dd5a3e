package app.dialog;

import android.widget.LinearLayout;

import app.data.TagManager;

/**
 * Adds a newly created tag to a TagSelectDialog and selects it. Nothing happens if the name does
 * not match a tag.
 */
public class TagAddCallback implements DialogCallback {
    public final TagSelectDialog owner;

    public TagAddCallback(TagSelectDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive(Object ret) {
        String txt = (String) ret;
        TagManager.Tag tag = TagManager.getInstance().findTag(txt);
        if (tag != null) {
            LinearLayout layout = TagSelectDialog.getTagLayout(owner);
            // Inserted at index 1, just after the "no tag" item, in both the layout and tagViews.
            layout.addView(owner.createTagItem(
                    1, tag.label, tag.name, TagSelectDialog.getTagLayout(owner)), 1);
            owner.selectTag(tag.name);
        }
    }

    @Override
    public void onNegative() {

    }
}
