/*
 * Shows a message-only prompt whose text comes from the balance_insufficient string. The overrides
 * give BaseDialog its text. The positive button, labelled with go_buy, starts PacketActivity.
 * Title, result and content view are all null, and dismissal adds nothing.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.activity.PacketActivity;

import app.util.AppUtils;

public class InsufficientBalanceDialog extends BaseDialog {

    public InsufficientBalanceDialog(Activity activity) {
        super(activity);
    }

    @Override
    public void onPositiveClick() {
        // PacketActivity is started before super.onPositiveClick runs, so the launch happens
        // whatever the base handler does next.
        PacketActivity.start(activity);
        super.onPositiveClick();
    }

    @Override
    public int getPositiveButtonText() {
        return R.string.go_buy;
    }

    @Override
    public CharSequence getTitle() {
        return null;
    }

    @Override
    public CharSequence getMessage() {
        return AppUtils.getStringRes(R.string.balance_insufficient);
    }

    @Override
    public Object getResult() {
        return null;
    }

    @Override
    public View createContentView() {
        return null;
    }

    @Override
    public void onDismissed(DialogInterface dialog) {
    }
}
