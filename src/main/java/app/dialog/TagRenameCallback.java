/*
 * Feeds a TagSelectDialog's outcome into its TagRenameDialog: confirm stores the chosen tag and
 * redraws the label, and cancel only redraws it.
 */
package app.dialog;

public class TagRenameCallback implements DialogCallback {
    public final TagRenameDialog owner;

    public TagRenameCallback(TagRenameDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onPositive(Object ret) {
        owner.tag = (String) ret;
        TagRenameDialog.refresh(owner);
    }

    @Override
    public void onNegative() {
        owner.updateTagText();
    }
}
