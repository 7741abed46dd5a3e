/*
 * Gets permission to capture the screen and reports a yes or no to a single ResultCallback.
 * requestCapture shows a one-time recording tip, then either reuses a stored permission Intent or
 * starts the system capture prompt with request code 32. onActivityResult keeps the granted Intent
 * in resultIntent. Before success is reported, checkInAppTip may show an in-app recording tip. The
 * result is then delivered later from that dialog's dismiss listener rather than directly.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.jkeasyvoice.recorder.R;

import app.util.AppUtils;
import app.common.BillingChecker;
import app.dialog.BaseDialog;
import app.dialog.CheckBoxDialog;
import app.dialog.DialogCallback;
import app.dialog.RecordTipDialog;
import app.prompt.choice.ChoiceItem;
import app.prompt.choice.SingleChoiceDialog;
import app.media.wave.AppPrefs;

public class ScreenCaptureHelper {

    public MediaProjectionManager projectionManager;
    public Intent resultIntent;
    /**
     * Replaced on each requestCapture call, so only the latest caller hears the result.
     */
    public ResultCallback callback;

    public interface ResultCallback {
        void onResult(boolean granted);
    }

    public final void notifyResult(boolean granted) {
        if (callback != null) callback.onResult(granted);
    }

    public void requestCapture(final Activity activity, ResultCallback callback) {
        this.callback = callback;
        AppPrefs prefs = AppPrefs.getInstance();
        // A true result here shows the tip dialog and marks it, so the tip
        // appears at most once per key before capture proceeds.
        if (prefs.isUnread("recorder")) {
            BaseDialog rd = new RecordTipDialog(activity);
            rd.callback = new DialogCallback<Void>() {
                @Override
                public void onPositive(Void v) {
                    // markRead below has already run by the time the user taps, so this second
                    // call skips the tip and goes on to capture.
                    requestCapture(activity, callback);
                }

                @Override
                public void onNegative() {

                }
            };
            rd.createDialog().show();
            prefs.markRead("recorder");
            return;
        }

        // A missing projection service is reported as a denial.
        projectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (projectionManager == null) {
            notifyResult(false);
            return;
        }
        // A permission granted earlier is reused, so the system prompt appears only once per
        // helper instance.
        if (resultIntent != null) {
            if (checkInAppTip(activity)) {
                notifyResult(true);
            }
            return;
        }
        // request code 32 is matched again in onActivityResult
        activity.startActivityForResult(projectionManager.createScreenCaptureIntent(), 32);
    }

    /**
     * Set by the dialog's negative ("setting") button and read when the dialog is dismissed.
     */
    public boolean inAppConfirmed;
    /**
     * Returns true when the in-app tip was already acknowledged. Otherwise it shows the tip and
     * returns false, and the outcome comes from the dismiss listener.
     */
    public final boolean checkInAppTip(final Activity activity) {
        if (AppPrefs.getInstance().isUnread("iar")) {
            inAppConfirmed = false;
            String msg = AppUtils.getStringRes(R.string.in_app_record_tip);
            CheckBoxDialog d = new CheckBoxDialog(activity, msg);
            d.addOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // After the settings button, a mic source picker is shown instead of reporting
                    // the result; choosing a source only saves its index.
                    if (inAppConfirmed) {
                        String[] items = activity.getResources().getStringArray(R.array.mic_sources);
                        // From Android 10 on, a remote submix choice is added after the resource
                        // items.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            String[] newItems = new String[items.length + 1];
                            System.arraycopy(items, 0, newItems, 0, items.length);
                            newItems[items.length] = AppUtils.getStringRes(R.string.mic_sources_remote_submix);
                            items = newItems;
                        }
                        ChoiceItem ci = new ChoiceItem(AppUtils.getStringRes(R.string.recorder_mic_source), items,
                                AppPrefs.getInstance().getMicSourceIndex());
                        // When BillingChecker reports limited use, 3 is passed to the picker,
                        // otherwise -1.
                        SingleChoiceDialog scd = new SingleChoiceDialog(activity, ci, BillingChecker.isLimited() ? 3 : -1, R.drawable.ic_pro_b);
                        scd.listener = choiceItem -> AppPrefs.getInstance().setMicSourceIndex(choiceItem.selectedIndex);
                        scd.show();
                    } else {
                        notifyResult(true);
                    }
                }
            });
            d.showCheckBox = true;
            d.negativeTextRes = R.string.setting;
            d.callback = new DialogCallback<Boolean>() {
                @Override
                public void onPositive(Boolean checked) {
                    // The tip stays unread unless the box was checked, so it appears again on the
                    // next capture.
                    if (checked) {
                        AppPrefs.getInstance().markRead("iar");
                    }
                }
                @Override
                public void onNegative() {
                    inAppConfirmed = true;
                }
            };
            d.show();
            return false;
        }
        return true;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 32) {
            if (projectionManager == null) {
                notifyResult(false);
                return;
            }
            // A cancelled prompt or a null Intent leaves resultIntent unset.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    resultIntent = data;
                    if (checkInAppTip(activity)) {
                        notifyResult(true);
                    }
                }
            }
        }
    }

}
