/*
 * Builds a bottom sheet in the constructor, looks up its views and routes clicks on its icons,
 * link and button to this object's onClick, which dispatches on the view id. One text watcher,
 * shared by both fields, keeps submit dimmed and unclickable until both fields hold text. The more
 * icon opens a popup of preset keys plus an add entry that fill or clear the key field. The
 * settings icon closes the sheet and opens the password manager screen. Submit reads the value
 * field and hands it to the SpeechSession singleton, and the sheet closes only when the check
 * passes or a new pair is stored.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.activity.PasswordManagerActivity;
import com.solvavan.superrecorder.activity.WebActivity;

import app.data.EventLogger;
import app.data.SpeechSession;
import app.media.wave.VibratorHelper;
import app.net.MessageDispatcher;
import app.util.AppUtils;

/**
 * Bottom sheet for a protection key and value. Mode 1 checks a value against the current session's
 * signature with the key fixed to the session question; mode 2 passes a new key and value to the
 * session. Any other mode makes submit do nothing.
 */
public class PasswordProtectionDialog implements View.OnClickListener {
    /**
     * Read in the constructor to choose the field setup and again on each submit to choose the
     * action.
     */
    public int mode;

    public BottomSheetDialog bottomSheet;
    public EditText keyInput, valueInput;
    public Activity activity;
    /**
     * Not read here; passed unchanged to SpeechSession.setPassword in mode 2.
     */
    public int[] keyValues;
    public Button submitButton;
    /**
     * A new popup is built on each more click; the field keeps the latest one so a picked item can
     * dismiss it.
     */
    public PopupWindow popupWindow;
    /**
     * Created on the first wrong value and reused for later ones.
     */
    public VibratorHelper errorVibrator;

    public PasswordProtectionDialog(Activity activity, int[] keyValues, int mode) {
        super();
        this.activity = activity;
        this.mode = mode;
        this.keyValues = keyValues;

        bottomSheet = new BottomSheetDialog(activity);
        bottomSheet.setContentView(R.layout.dialog_password_protection);
        bottomSheet.setDismissWithAnimation(true);
        BottomSheetBehavior<FrameLayout> behavior = bottomSheet.getBehavior();
        // Peek height is 580 dp, converted to pixels for the current display.
        behavior.setPeekHeight(AppUtils.dp2pxInt(580.0F));

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // In mode 1 the key field holds the session question, so submit turns active only
                // if that question is non-empty and a value is typed.
                boolean enabled = keyInput.getText().length() > 0
                        && valueInput.getText().length() > 0;
                updateButtonState(submitButton, enabled);
            }
        };

        View moreView = bottomSheet.findViewById(R.id.ic_more);
        // If any of these views is missing, the constructor stops here, before the fields and
        // listeners are set up.
        if (moreView == null) {
            return;
        }

        View closeView = bottomSheet.findViewById(R.id.ic_close);
        if (closeView == null) {
            return;
        }

        keyInput = bottomSheet.findViewById(R.id.et_key);
        valueInput = bottomSheet.findViewById(R.id.et_value);
        submitButton = bottomSheet.findViewById(R.id.btn_submit);

        TextView forgotView = bottomSheet.findViewById(R.id.tv_forgot);
        if (forgotView == null) {
            return;
        }

        View settingView = bottomSheet.findViewById(R.id.ic_setting);
        if (settingView == null) {
            return;
        }

        forgotView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Mode 1 locks the key to the session question and never attaches the watcher to it. The empty
        // value field alone then keeps submit dimmed at first.
        if (mode == 1) {
            TextView statusView = bottomSheet.findViewById(R.id.tv_status);
            if (statusView == null) {
                return;
            }
            statusView.setText(R.string.show_protection_key);
            forgotView.setVisibility(View.VISIBLE);
            forgotView.setOnClickListener(this);
            keyInput.setText(SpeechSession.getInstance().question);
            keyInput.setFocusable(false);
            keyInput.setClickable(false);
            keyInput.setEnabled(false);
        } else {
            // The watcher is attached before the preset key is set, so that setText runs it; with
            // the value still empty, submit stays dimmed.
            keyInput.addTextChangedListener(textWatcher);
            keyInput.setText(R.string.protection_key0);
            moreView.setVisibility(View.VISIBLE);
        }
        valueInput.addTextChangedListener(textWatcher);

        closeView.setOnClickListener(this);
        moreView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Starts dimmed whatever the mode, since the value field is always empty at this point.
        updateButtonState(submitButton, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ic_close:
                bottomSheet.dismiss();
                break;
            case R.id.ic_more:
                // The add entry clears the key and focuses it for typing. Any other entry copies
                // its own text into the key. Either way the popup is closed.
                View.OnClickListener itemListener = item -> {
                    if (item.getId() == R.id.ic_add) {
                        keyInput.setText("");
                        AppUtils.requestFocusAndShowKeyboard(keyInput);
                    } else {
                        TextView textView = (TextView) item;
                        keyInput.setText(textView.getText());
                    }
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                };

                View moreView = LayoutInflater.from(activity).inflate(R.layout.layout_pop_protection, null);
                moreView.findViewById(R.id.tv_key0).setOnClickListener(itemListener);
                moreView.findViewById(R.id.tv_key1).setOnClickListener(itemListener);
                moreView.findViewById(R.id.tv_key2).setOnClickListener(itemListener);
                moreView.findViewById(R.id.ic_add).setOnClickListener(itemListener);

                // The popup is as wide as the value field and drops down below the key field.
                popupWindow = new PopupWindow(moreView, valueInput.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setElevation(5f);
                popupWindow.showAsDropDown(keyInput);
                break;
            case R.id.ic_setting:
                // The sheet is dismissed before the manager activity starts, so it is not left
                // behind that screen.
                bottomSheet.dismiss();
                activity.startActivity(new Intent(activity, PasswordManagerActivity.class));
                break;
            case R.id.tv_forgot:
                // The help page opens only while the activity is alive; its address comes from
                // EventLogger using the saved locale's language code.
                if (!AppUtils.isActivityFinishing(activity)) {
                    WebActivity.startWeb(activity, null,
                            EventLogger.getUrl(AppUtils.getSavedLocale().getLanguage(), 11), "");
                }
                break;
            case R.id.btn_submit:
                boolean needClose = false;
                SpeechSession session = SpeechSession.getInstance();

                String value = this.valueInput.getText().toString();
                if (mode == 1) {
                    // On a match the session's timestamp and failed-attempt count are reset to 0,
                    // message 3 is posted to the worker for the session, and a PasswordDialog in
                    // mode 3 replaces this sheet.
                    if (session.verifySignature(value)) {
                        session.timestamp = 0;
                        session.failedAttempts = 0;
                        MessageDispatcher.postEmptyToWorker(session, 3);
                        new PasswordDialog(activity, 3).dialog.show();
                        needClose = true;
                    } else {
                        // On a mismatch the device vibrates and a toast shows, and the sheet stays
                        // open so the user can try again.
                        if (errorVibrator == null) {
                            errorVibrator = new VibratorHelper(activity);
                        }
                        errorVibrator.vibrate();
                        AppUtils.showToastRes(R.string.protection_wrong);
                    }
                } else if (mode == 2) {
                    // Mode 2 stores the typed key and value with no further check and always
                    // closes.
                    session.setPassword(keyValues, this.keyInput.getText().toString(), value);
                    needClose = true;
                }
                // Any mode other than 1 or 2 leaves needClose false, so submit neither acts nor
                // closes.
                if (needClose) {
                    bottomSheet.dismiss();
                }
                break;
        }
    }

    /**
     * Changes only clickability and alpha (1 or 0.5); the enabled state is untouched, so the view
     * keeps its normal look apart from the alpha.
     */
    public final void updateButtonState(View view, boolean enabled) {
        view.setClickable(enabled);
        view.setAlpha(enabled ? 1f : 0.5f);
    }
}
