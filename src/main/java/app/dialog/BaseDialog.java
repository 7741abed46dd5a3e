/*
 * Builds an AlertDialog from hooks that subclasses fill in: title, message, content view, button
 * text resources and a typed result. The dialog is created lazily and cached, and show builds it
 * if needed before displaying it. Button presses go to onNegativeClick, onPositiveClick or the
 * neutral listener; the first two forward to the DialogCallback, the positive one with
 * getResult(). On dismissal onDismissed runs first, then the listeners added through
 * addOnDismissListener in the order they were added. Because the dialog is built only once, any
 * subclass state that the getters or createContentView read must be set before the first show or
 * createDialog.
 */
package app.dialog;

import app.util.AppUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.jkeasyvoice.recorder.R;

import java.util.ArrayList;

public abstract class BaseDialog<T> {
    public Activity activity;
    public AlertDialog dialog;
    public DialogCallback<T> callback;
    public ArrayList<DialogInterface.OnDismissListener> dismissListeners;

    public View inflateView(int resId) {
        return inflateView(resId, null);
    }

    public View inflateView(int resId, ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout parameters and the caller must add
        // the returned view itself.
        return LayoutInflater.from(activity).inflate(resId, parent, false);
    }

    public BaseDialog(Activity activity) {
        this.activity = activity;
    }

    public BaseDialog<T> addOnDismissListener(DialogInterface.OnDismissListener listener) {
        // The list is created on first use. Listeners added after the dialog is built still run,
        // because the list is read at dismiss time.
        if (dismissListeners == null) {
            dismissListeners = new ArrayList<>();
        }
        dismissListeners.add(listener);
        return this;
    }

    public boolean isCancelable() {
        return true;
    }

    public void dismissDialog() {
        // Does nothing when the dialog was never built or is already hidden.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    public abstract void onDismissed(DialogInterface dlg);

    public abstract View createContentView();

    public void onButtonClick(DialogInterface dialog, int which) {
        DialogInterface.OnClickListener l = getNeutralListener();
        if (l != null) {
            l.onClick(dialog, which);
        }
    }

    public AlertDialog createDialog() {
        // The dialog is built at most once; later calls return the cached dialog, so the getters
        // and createContentView are not consulted again.
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            CharSequence title = getTitle();
            if (title != null) {
                builder.setTitle(title);
            }
            CharSequence msg = getMessage();
            if (msg != null) {
                builder.setMessage(msg);
            }
            View contentView = createContentView();
            if (contentView != null) {
                builder.setView(contentView);
            }
            builder.setCancelable(isCancelable());
            int textId = getNegativeButtonText();
            // A text id of -1 or 0 leaves out the negative button, while the positive and neutral
            // buttons are left out only for -1.
            if (textId != -1 && textId != 0) {
                builder.setNegativeButton(AppUtils.getStringRes(getNegativeButtonText()), (dialog, which) -> onNegativeClick());
            }
            textId = getPositiveButtonText();
            if (textId != -1) {
                builder.setPositiveButton(AppUtils.getStringRes(getPositiveButtonText()), (dlg, which) -> onPositiveClick());
            }
            textId = getNeutralButtonText();
            if (textId != -1) {
                builder.setNeutralButton(AppUtils.getStringRes(getNeutralButtonText()), (dlg, which) -> onButtonClick(dlg, which));
            }
            builder.setOnDismissListener(dlg -> {
                // onDismissed receives the cached AlertDialog field, while the extra listeners
                // receive the interface the framework passes in.
                onDismissed(dialog);
                if (dismissListeners != null) {
                    for (int i = 0; i < dismissListeners.size(); i++) {
                        DialogInterface.OnDismissListener l = dismissListeners.get(i);
                        if (l != null) {
                            l.onDismiss(dlg);
                        }
                    }
                }
            });
            dialog = builder.create();
        }
        return dialog;
    }

    public abstract CharSequence getMessage();

    public int getNegativeButtonText() {
        return R.string.dialog_cancel;
    }

    public DialogInterface.OnClickListener getNeutralListener() {
        return null;
    }

    public int getNeutralButtonText() {
        return -1;
    }

    public int getPositiveButtonText() {
        return R.string.dialog_confirm;
    }

    public abstract T getResult();

    public abstract CharSequence getTitle();

    public void onNegativeClick() {
        if (callback != null) {
            callback.onNegative();
        }
    }

    public void onPositiveClick() {
        if (callback != null) {
            callback.onPositive(getResult());
        }
    }

    public void show() {
        createDialog();
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

}
