/*
 * Runs a bottom-sheet numeric password dialog whose behaviour depends on the mode given to the
 * constructor: verifying the stored password, entering a new one twice, displaying the current
 * one, or changing it. The password panel's change listener does all matching. Verification
 * compares the entry against encoded data on the SpeechSession singleton, which also holds the
 * failure count and last-failure time that refreshCountdown reads. While a lock is in force,
 * refreshCountdown swaps the keypad for a countdown and re-posts itself every second on a Handler.
 * This continues until the lock ends or the sheet is dismissed.
 */
package app.dialog;

import app.util.AppUtils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.activity.PasswordManagerActivity;
import com.solvavan.superrecorder.view.NumberPanelView;
import com.solvavan.superrecorder.view.PasswordView;

import app.data.SpeechSession;
import app.media.wave.VibratorHelper;
import app.net.MessageDispatcher;

import java.util.Arrays;

public class PasswordDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    public Activity activity;
    public BottomSheetDialog dialog;
    public View lockLayout;
    public Button submitButton;
    public View unlockLayout;
    public VibratorHelper errorHelper;
    /**
     * The first complete entry in set or change mode. It is null until submitted, after which the
     * panel's next complete entry is compared with it.
     */
    public int[] inputPassword;
    public int mode;
    public TextView messageText;
    public PasswordView passwordPanel;
    /**
     * Created together on the first locked refresh; both stay null while no lock has been shown.
     */
    public Runnable refreshTask;
    public Handler refreshHandler;
    public TextView durationText;
    public TextView statusText;
    public NumberPanelView numberPanel;

    public final void refreshCountdown() {
        SpeechSession session = SpeechSession.getInstance();
        long now = System.currentTimeMillis();
        long unlockTime;
        // Locked from the sixth failure on: 5 minutes, then 1 hour, then 1 day
        if (session.failedAttempts < 6) {
            unlockTime = -1;
        } else if (session.failedAttempts == 6) {
            // failedAttempts 6 gives a lock of 300000 ms, 7 gives 3600000 ms, and 8 or more gives
            // 86400000 ms, all counted from the last failure's timestamp.
            unlockTime = session.timestamp + 5 * 60 * 1000;
        } else if (session.failedAttempts == 7) {
            unlockTime = session.timestamp + 60 * 60 * 1000;
        } else {
            unlockTime = session.timestamp + 24 * 60 * 60 * 1000;
        }

        // For example, 7 failures with the last one 10 minutes ago give 3600000 - 600000 = 3000000
        // ms left, so the countdown shows 50 minutes. Fewer than 6 failures give unlockTime -1, a
        // negative duration, and no lock. The largest span, 86400000, fits in an int, so the
        // constant arithmetic does not overflow.
        long duration = unlockTime - now;
        int lockVisibility = lockLayout.getVisibility();
        if (duration <= 0) {
            // The views are swapped and the task stopped only on the transition out of a shown
            // lock, so repeated calls while unlocked do nothing.
            if (lockVisibility == View.VISIBLE) {
                lockLayout.setVisibility(View.GONE);
                numberPanel.setVisibility(View.VISIBLE);
                unlockLayout.setVisibility(View.VISIBLE);
                if (refreshHandler != null) {
                    refreshHandler.removeCallbacks(refreshTask);
                }
            }
        } else {
            if (lockVisibility == View.GONE) {
                lockLayout.setVisibility(View.VISIBLE);
                numberPanel.setVisibility(View.GONE);
                unlockLayout.setVisibility(View.GONE);
            }

            durationText.setText(AppUtils.formatDuration(duration));

            if (refreshHandler == null) {
                // The no-argument Handler binds to the calling thread's Looper, so the first
                // locked refresh must run on a thread that has one.
                refreshHandler = new Handler();
                refreshTask = this::refreshCountdown;
            }
            // Removing before posting keeps a single pending tick, even when a wrong entry calls
            // this while a tick is already queued.
            refreshHandler.removeCallbacks(refreshTask);
            refreshHandler.postDelayed(refreshTask, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Show mode has nothing to submit, so the button only closes the sheet.
                if (mode == 3) {
                    dialog.dismiss();
                } else {
                    inputPassword = passwordPanel.getPassword();
                    // A null from the panel leaves the first entry unset and ignores the click.
                    if (inputPassword == null) {
                        return;
                    }
                    statusText.setText(R.string.input_password_again);
                    passwordPanel.reset();
                    // The second entry is checked by the panel's change listener, not by another
                    // submit press.
                    submitButton.setVisibility(View.GONE);
                }
                break;
            case R.id.ic_close:
                dialog.dismiss();
                break;
            case R.id.ic_setting:
                dialog.dismiss();
                activity.startActivity(new Intent(activity, PasswordManagerActivity.class));
                break;
            case R.id.tv_forgot:
                dialog.dismiss();
                // Opened with no password and 1, unlike the set flow, which passes the first entry
                // and 2.
                new PasswordProtectionDialog(activity, null, 1).bottomSheet.show();
                break;
        }
    }

    public final void onPasswordWrong() {
        // The vibrator helper is made on the first wrong entry and reused afterwards.
        if (errorHelper == null) {
            errorHelper = new VibratorHelper(activity);
        }
        errorHelper.vibrate();
        passwordPanel.checkComplete();
        messageText.setVisibility(View.VISIBLE);
        messageText.setText(R.string.password_wrong);
    }

    public PasswordDialog(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;

        dialog = new BottomSheetDialog(activity);
        dialog.setContentView(R.layout.dialog_password_picker);
        dialog.setDismissWithAnimation(true);
        dialog.setOnDismissListener(this);
        // The sheet peeks at 580dp; show mode lowers this to 360dp below.
        dialog.getBehavior().setPeekHeight(AppUtils.dp2pxInt(580.0F));
        lockLayout = dialog.findViewById(R.id.ll_lock);
        // Each missing view ends the constructor early, before any listener is attached and before
        // the first refreshCountdown, leaving the later fields null.
        if (lockLayout == null) return;
        unlockLayout = dialog.findViewById(R.id.ll_unlock);
        if (unlockLayout == null) return;
        View closeBtn = dialog.findViewById(R.id.ic_close);
        if (closeBtn == null) return;
        statusText = dialog.findViewById(R.id.tv_status);
        if (statusText == null) return;
        submitButton = dialog.findViewById(R.id.btn_submit);
        if (submitButton == null) return;
        passwordPanel = dialog.findViewById(R.id.password_panel);
        if (passwordPanel == null) return;
        numberPanel = dialog.findViewById(R.id.number_panel);
        if (numberPanel == null) return;
        TextView forgotView = dialog.findViewById(R.id.tv_forgot);
        if (forgotView == null) return;
        View settingView = dialog.findViewById(R.id.ic_setting);
        if (settingView == null) return;
        messageText = dialog.findViewById(R.id.tv_msg);
        if (messageText == null) return;
        durationText = dialog.findViewById(R.id.tv_duration);
        if (durationText == null) return;

        // Modes: 1 verify, 2 set, 3 show, 4 change the password
        switch (mode) {
            case 2:
            case 4:
                forgotView.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setOnClickListener(this);
                // Called after setOnClickListener, which makes a view clickable, so that call does
                // not undo the disabled state.
                setButtonEnabled(submitButton, false);
                if (mode == 4) {
                    statusText.setText(R.string.input_new_password);
                }
                break;
            case 1:
                // setFlags replaces all of the paint's flags with the underline flag alone.
                forgotView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                forgotView.setOnClickListener(this);
                break;
            case 3:
                forgotView.setVisibility(View.GONE);
                numberPanel.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                submitButton.setOnClickListener(this);
                // Puts the stored password into the panel. With the keypad hidden, the only action
                // left is the submit button, which closes the sheet.
                passwordPanel.setPassword(SpeechSession.getInstance().getPassword());
                statusText.setText(R.string.show_the_password);
                dialog.getBehavior().setPeekHeight(AppUtils.dp2pxInt(360.0F));
                break;
        }
        closeBtn.setOnClickListener(this);
        settingView.setOnClickListener(this);

        passwordPanel.setOnPasswordChangedListener(password -> {
            // Any change clears the error text, hiding it while keeping its space in the layout.
            messageText.setVisibility(View.INVISIBLE);
            if (mode == 2 || mode == 4) {
                if (inputPassword == null) {
                    // Before the first submit, the button is enabled exactly when the panel
                    // reports a non-null entry.
                    if (password == null) {
                        setButtonEnabled(submitButton, false);
                    } else {
                        setButtonEnabled(submitButton, true);
                    }
                } else if (password != null) {
                    // When the second entry matches, set mode goes on to the protection dialog
                    // with the new password, while change mode calls changePassword at once. A mismatch
                    // keeps the first entry, so the user can try again.
                    if (Arrays.equals(inputPassword, password)) {
                        dialog.dismiss();
                        if (mode == 2) {
                            new PasswordProtectionDialog(activity, inputPassword, 2).bottomSheet.show();
                        } else {
                            SpeechSession session = SpeechSession.getInstance();
                            session.changePassword(password);
                        }
                    } else {
                        onPasswordWrong();
                    }
                }
            } else if (mode == 1) {
                if (password != null) {
                    SpeechSession session = SpeechSession.getInstance();
                    // Missing keyChars or encodedPassword, or a length difference, counts as a
                    // mismatch. Otherwise each digit is used as an index into keyChars, so every
                    // digit must lie within its bounds.
                    boolean matched;
                    // Each entered digit is mapped through keyChars and compared with the stored value
                    if (session.keyChars == null ||
                            session.encodedPassword == null ||
                            password.length != session.encodedPassword.length) {
                        matched = false;
                    } else {
                        matched = true;
                        for (int i = 0; i < password.length; i++) {
                            if (session.encodedPassword[i] != session.keyChars[password[i]]) {
                                matched = false;
                                break;
                            }
                        }
                    }

                    if (matched) {
                        dialog.dismiss();
                        // The pending item goes to the record callback only if one is registered.
                        if (session.recordCallback != null) {
                            session.recordCallback.onRecordReady(session.pendingItem);
                        }
                        // A match clears the failure count and time, then passes the session with
                        // code 3 to MessageDispatcher, as a failure does below.
                        session.failedAttempts = 0;
                        session.timestamp = 0;
                        MessageDispatcher.postEmptyToWorker(session, 3);
                    } else {
                        onPasswordWrong();
                        // The count runs from 1 to 8, and a failure at 8 sets it back to 1. For
                        // example, a sixth failure makes it 6, and the refresh below then shows a
                        // five-minute lock counted from this timestamp.
                        if (session.failedAttempts == 8) {
                            session.failedAttempts = 1;
                        } else {
                            session.failedAttempts += 1;
                        }
                        session.timestamp = System.currentTimeMillis();
                        MessageDispatcher.postEmptyToWorker(session, 3);
                        refreshCountdown();
                    }
                }
            }
        });

        numberPanel.setOnNumberClickListener(new NumberListener(this));

        refreshCountdown();
    }

    /**
     * Returns the panel field as it stands, which is null if the constructor ended early.
     */
    public static PasswordView getPasswordPanel(PasswordDialog dialog) {
        return dialog.passwordPanel;
    }

    /**
     * Hands the keypad's digits and deletes to its owner's password panel (NumberPanelView does
     * the forwarding).
     */
    public static class NumberListener implements NumberPanelView.OnNumberClickListener {
        public final PasswordDialog owner;

        public NumberListener(PasswordDialog owner) {
            this.owner = owner;
        }
    }

    public final void setButtonEnabled(View view, boolean enabled) {
        // Disabling dims the view to half opacity and stops clicks, but leaves the view's enabled
        // state untouched.
        if (enabled) {
            view.setClickable(true);
            view.setAlpha(1.0f);
        } else {
            view.setClickable(false);
            view.setAlpha(0.5f);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops a pending countdown tick so it does not run after the sheet is gone; nothing is
        // pending if no lock was ever shown.
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshTask);
        }
    }
}
