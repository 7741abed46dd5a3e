/*
 * Text-input dialog titled with the rename string and prefilled with the given text.
 */
package app.dialog;

import android.app.Activity;

import com.jkeasyvoice.recorder.R;

import app.util.AppUtils;

public class SimpleRenameDialog extends EditTextDialog {

    public SimpleRenameDialog(Activity activity, String text) {
        super(activity, AppUtils.getStringRes(R.string.dialog_rename_title), text);
    }
}
