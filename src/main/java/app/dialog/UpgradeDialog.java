/*
 * Upgrade prompt titled with the given version and showing the given message, with upgrade and
 * not-now button texts. Whether the user can cancel it comes from the constructor, and it has no
 * custom view and no result.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.jkeasyvoice.recorder.R;

import app.util.AppUtils;

public class UpgradeDialog extends BaseDialog {
    public String version;
    public String message;
    public boolean cancelable;

    public UpgradeDialog(Activity activity, String version, String message, boolean cancelable) {
        super(activity);
        this.version = version;
        this.message = message;
        this.cancelable = cancelable;
    }

    @Override
    public boolean isCancelable() {
        // Supplies the value passed to the constructor, so a caller can force the prompt to stay
        // until a button is chosen.
        return cancelable;
    }

    @Override
    public CharSequence getTitle() {
        // The version string fills the format argument of the upgrade title resource.
        return String.format(AppUtils.getStringRes(R.string.upgrade_title), version);
    }

    @Override
    public CharSequence getMessage() {
        return message;
    }

    @Override
    public int getPositiveButtonText() {
        return R.string.upgrade;
    }

    @Override
    public int getNegativeButtonText() {
        return R.string.not_now;
    }

    @Override
    public void onDismissed(DialogInterface dialog) {

    }

    @Override
    public View createContentView() {
        return null;
    }

    @Override
    public Object getResult() {
        return null;
    }
}
