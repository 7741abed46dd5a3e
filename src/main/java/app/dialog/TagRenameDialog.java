/*
 * Rename dialog with a name field, a tag row and its own cancel, save and optional give-up links
 * in place of the standard buttons, whose text methods all return -1. Tapping the tag row opens a
 * TagSelectDialog that allows adding tags, and its TagRenameCallback writes the choice back into
 * tag. The result is a two-element array of the typed name and the chosen tag.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jkeasyvoice.recorder.R;

import app.data.TagManager;
import app.util.AppUtils;

public class TagRenameDialog extends BaseDialog<String[]> {
    public String originalName; // 原先名字
    /**
     * Tag id passed to TagManager.getTagName for display; empty or null shows the no-tag string.
     */
    public String tag;
    public EditText nameInput;
    public TextView tagView;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 hides the give-up link; any other value sets its text as a string resource id.
     */
    public int giveUpTextRes = -1;
    /**
     * Returned as the neutral listener, so a DialogClickForwarder for this dialog forwards its
     * clicks here.
     */
    public DialogInterface.OnClickListener negativeListener;

    public TagRenameDialog(Activity activity, String tag, String originalName) {
        super(activity);
        this.originalName = originalName;
        this.tag = tag;
    }

    @Override
    public CharSequence getTitle() {
        return AppUtils.getStringRes(R.string.dialog_rename_title);
    }

    @Override
    public void onDismissed(DialogInterface dialog) {
        AppUtils.hideKeyboard(nameInput);
    }

    @Override
    public View createContentView() {
        View view = inflateView(R.layout.dialog_name_tag);
        nameInput = view.findViewById(R.id.et_title);
        nameInput.setText(originalName);
        nameInput.selectAll();
        nameInput.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Posted so focus and the keyboard are requested after the field is attached to a
                // window.
                handler.post(() -> AppUtils.requestFocusAndShowKeyboard(nameInput));
            }

            @Override
            public void onViewDetachedFromWindow(View v) {

            }
        });

        tagView = view.findViewById(R.id.tv_tag);
        // Called here because tagView was null until now, so earlier calls did nothing.
        updateTagText();

        view.findViewById(R.id.tag_click_view)
                .setOnClickListener(v -> {
                    TagSelectDialog dialog = new TagSelectDialog(activity, tag, true);
                    dialog.callback = new TagRenameCallback(this);
                    dialog.show();
                });

        TextView giveUpText = view.findViewById(R.id.tv_give_up);
        if (giveUpTextRes == -1) {
            giveUpText.setVisibility(View.GONE);
        } else {
            giveUpText.setText(giveUpTextRes);
            giveUpText.setOnClickListener(v -> {
                // Give-up calls onButtonClick with a null dialog and which set to 0, then
                // dismisses.
                onButtonClick(null, 0);
                dismissDialog();
            });
        }

        view.findViewById(R.id.tv_cancel)
                .setOnClickListener(v -> {
                    // Each link runs its handler before dismissing, so the handler can still read
                    // the live field.
                    onNegativeClick();
                    dismissDialog();
                });

        view.findViewById(R.id.tv_save)
                .setOnClickListener(v -> {
                    onPositiveClick();
                    dismissDialog();
                });
        return view;
    }

    @Override
    public CharSequence getMessage() {
        return null;
    }

    @Override
    public String[] getResult() {
        // Also stores the typed name in originalName, so later reads return the edited name.
        originalName = nameInput.getText().toString();
        return new String[]{originalName, tag};
    }

    @Override
    public int getPositiveButtonText() {
        return -1;
    }

    @Override
    public DialogInterface.OnClickListener getNeutralListener() {
        return negativeListener;
    }

    @Override
    public int getNeutralButtonText() {
        return -1;
    }

    @Override
    public int getNegativeButtonText() {
        return -1;
    }

    public final void updateTagText() {
        // Does nothing until createContentView has found the tag view.
        if (tagView == null) return;

        if (TextUtils.isEmpty(tag)) {
            tagView.setText(R.string.no_tag);
        } else {
            tagView.setText(TagManager.getInstance().getTagName(tag));
        }
    }

    /**
     * Static hook used by TagRenameCallback after it has set a new tag.
     */
    public static void refresh(TagRenameDialog dialog) {
        dialog.updateTagText();
    }
}
