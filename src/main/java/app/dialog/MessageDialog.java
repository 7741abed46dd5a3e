/*
 * Plain message dialog with no title and no custom view, whose message comes from a string
 * resource or a given CharSequence. Its only supplied button text is the confirm string, and it
 * yields no result.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.jkeasyvoice.recorder.R;

import app.util.AppUtils;

public class MessageDialog extends BaseDialog {
    public CharSequence message;

    public MessageDialog(Activity activity, int messageRes) {
        super(activity);
        // The resource is resolved once, here, so later changes to the resource lookup do not
        // affect this dialog.
        this.message = AppUtils.getStringRes(messageRes);
    }

    public MessageDialog(Activity activity, CharSequence message) {
        super(activity);
        this.message = message;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public void onDismissed(DialogInterface dialog) {

    }

    @Override
    public View createContentView() {
        return null;
    }

    @Override
    public CharSequence getMessage() {
        return message;
    }

    @Override
    public int getPositiveButtonText() {
        return R.string.dialog_confirm;
    }

    @Override
    public int getNegativeButtonText() {
        // Returns -1 in place of a string id, so only the confirm text is given.
        return -1;
    }

    @Override
    public Object getResult() {
        return null;
    }
}
