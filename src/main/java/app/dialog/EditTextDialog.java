/*
 * Dialog with one text field that starts with the given text fully selected and returns the edited
 * string as its result. It shows the keyboard once the field is attached to a window and hides it
 * again on dismissal.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.jkeasyvoice.recorder.R;

import app.util.AppUtils;

public class EditTextDialog extends BaseDialog {
    public String title;
    public String text;

    public EditText nameInput;
    /**
     * Main-thread handler, used to show the keyboard one message-loop turn after the field is
     * attached.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public EditTextDialog(Activity activity, String title, String text) {
        super(activity);
        this.text = text;
        this.title = title;
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }

    @Override
    public void onDismissed(DialogInterface dialog) {
        AppUtils.hideKeyboard(nameInput);
    }

    @Override
    public View createContentView() {
        View view = inflateView(R.layout.dialog_simple_edittext);
        nameInput = view.findViewById(R.id.et_title);
        nameInput.setText(text);
        nameInput.selectAll();
        nameInput.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Posting rather than focusing at once waits until the attached view can take
                // focus and raise the keyboard.
                handler.post(() -> AppUtils.requestFocusAndShowKeyboard(nameInput));
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });
        return view;
    }

    @Override
    public CharSequence getMessage() {
        return null;
    }

    @Override
    public Object getResult() {
        // Copies the typed string back into text, so the field and the result stay the same after
        // each read.
        text = nameInput.getText().toString();
        return text;
    }
}
