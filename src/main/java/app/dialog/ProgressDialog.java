/*
 * Progress dialog that the user cannot cancel, with the processing string as its message and an
 * inflated view whose text can be updated while it shows. It has a cancel-style button and no
 * confirm text, and it yields no result.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jkeasyvoice.recorder.R;

import app.util.AppUtils;

public class ProgressDialog extends BaseDialog {
    /**
     * -1 keeps the default cancel string; any other value replaces it as a string resource id.
     */
    public int negativeTextRes = -1;
    public TextView progressText;

    public ProgressDialog(Activity activity) {
        super(activity);
    }

    public void setMessage(String msg){
        // Calls made before createContentView are ignored, since the text view does not exist yet.
        if (progressText != null ){
            progressText.setText(msg);
        }
    }

    @Override
    public boolean isCancelable() {
        return false;
    }

    @Override
    public CharSequence getMessage() {
        return AppUtils.getStringRes(R.string.processing);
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
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
        progressText = view.findViewById(R.id.tv_progress);
        return view;
    }

    @Override
    public Object getResult() {
        return null;
    }

    @Override
    public int getPositiveButtonText() {
        // Returns -1 in place of a string id, so only the negative button text is given.
        return -1;
    }

    @Override
    public int getNegativeButtonText() {
        return negativeTextRes == -1 ? R.string.dialog_cancel : negativeTextRes;
    }


}
