/*
 * Shows a message with confirm and cancel buttons and, if showCheckBox is set before the dialog is
 * built, a checkbox labelled with a not-remind-again string. The positive callback receives
 * whether that box was ticked.
 */
package app.dialog;

import app.util.AppUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.jkeasyvoice.recorder.R;

public class CheckBoxDialog extends BaseDialog<Boolean> {
    public CharSequence message;
    public AppCompatCheckBox checkBox;
    public boolean showCheckBox;
    public int negativeTextRes = -1, positiveTextRes = -1;
    public boolean cancelable = true;

    public CheckBoxDialog(Activity activity, int messageId) {
        super(activity);
        // The resource is resolved here, once, rather than when the dialog is built.
        message = AppUtils.getStringRes(messageId);
    }

    public CheckBoxDialog(Activity activity, CharSequence message) {
        super(activity);
        this.message = message;
    }

    @Override
    public boolean isCancelable() {
        return cancelable;
    }

    @Override
    public void onDismissed(DialogInterface dlg) {

    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public CharSequence getMessage() {
        return message;
    }

    @Override
    public Boolean getResult() {
        // Returns false when no checkbox was created, as happens when showCheckBox was off.
        return checkBox != null && checkBox.isChecked();
    }

    @Override
    public View createContentView() {
        if (showCheckBox) {
            View view = inflateView(R.layout.layout_no_longer_checbox);
            checkBox = view.findViewById(com.umeng.umcrash.R.id.checkbox);
            checkBox.setText(AppUtils.getStringRes(R.string.not_remind_again));
            return view;
        }
        return null;
    }

    @Override
    public int getPositiveButtonText() {
        // -1 marks the value as unset. For example, positiveTextRes left at -1 yields the default
        // confirm text, and any other value is used as the resource id.
        return positiveTextRes == -1 ? R.string.dialog_confirm : positiveTextRes;
    }

    @Override
    public int getNegativeButtonText() {
        return negativeTextRes == -1 ? R.string.dialog_cancel : negativeTextRes;
    }
}
