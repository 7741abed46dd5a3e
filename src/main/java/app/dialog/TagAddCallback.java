package app.dialog;

import android.widget.LinearLayout;

import app.data.TagManager;

/**
 * Creates a tag from the typed name, adds it to a TagSelectDialog and selects it. Nothing happens
 * for an empty name.
 */
public class TagAddCallback implements DialogCallback {
    public final TagSelectDialog owner;

    public TagAddCallback(TagSelectDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive(Object ret) {
        String txt = (String) ret;
        TagManager.Tag tag = TagManager.getInstance().addTag(txt);
        if (tag != null) {
            LinearLayout layout = TagSelectDialog.getTagLayout(owner);
            // Inserted at index 1, just after the "no tag" item, in both the layout and tagViews.
            layout.addView(owner.createTagItem(
                    1, tag.name, tag.id, TagSelectDialog.getTagLayout(owner)), 1);
            owner.selectTag(tag.id);
        }
    }

    @Override
    public void onNegative() {

    }
}
