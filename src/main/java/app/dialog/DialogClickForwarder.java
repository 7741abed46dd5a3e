/*
 * Forwards each click, with its dialog and button index, to the neutral listener the owning
 * BaseDialog reports at click time, and drops the click when that listener is null.
 */
package app.dialog;

import android.content.DialogInterface;

public final class DialogClickForwarder implements DialogInterface.OnClickListener {

    private final BaseDialog owner;

    public DialogClickForwarder(BaseDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DialogInterface.OnClickListener neutral = owner.getNeutralListener();
        if (neutral != null) {
            neutral.onClick(dialog, which);
        }
    }
}
