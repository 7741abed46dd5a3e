/*
 * Settings screen with entries to set a password, set protection, or recover a forgotten password.
 * The first two entries remember which one was tapped and open a password dialog. When the session
 * later calls onRecordReady, that stored id chooses between the password options and the
 * protection dialog. The activity is the session's record callback and refresh listener until
 * onDestroy, and onRefresh confirms success with a toast.
 */
package com.solvavan.superrecorder.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;

import com.jkeasyvoice.recorder.R;

import app.dialog.PasswordDialog;
import app.data.EventLogger;
import app.data.SpeechSession;
import app.data.edit.RecordingItem;

public class PasswordManagerActivity extends BaseActivity implements View.OnClickListener, SpeechSession.RecordCallback, SpeechSession.RefreshListener {
    /**
     * Id of the last tapped entry; onRecordReady reads it later, so it must be set before the
     * dialog can lead back here.
     */
    public int pendingClickId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_manager);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        setTitle(R.string.setting);
        findViewById(R.id.tv_set_password).setOnClickListener(this);
        findViewById(R.id.tv_set_protection).setOnClickListener(this);
        findViewById(R.id.tv_forgot).setOnClickListener(this);
        SpeechSession.getInstance().recordCallback = this;
        SpeechSession.getInstance().refreshListener = this;
    }

    @Override
    public void onClick(View view) {
        pendingClickId = view.getId();
        switch (pendingClickId){
            case R.id.tv_set_password:
            case R.id.tv_set_protection:
                // Both entries share the same dialog with no pending recording; the follow-up is
                // chosen later from pendingClickId.
                SpeechSession.getInstance().pendingItem = null;
                new PasswordDialog(this, 1).dialog.show();
                break;
            case R.id.tv_forgot:
                // The help page opens only when AppUtils.sendEmail(this) returns false.
                if(!AppUtils.sendEmail(this))
                    WebActivity.startWeb(this, null,
                            EventLogger.getUrl(AppUtils.getSavedLocale().getLanguage(), 11), "");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters after super.onDestroy so the session singleton no longer points at this
        // finished activity.
        SpeechSession.getInstance().recordCallback = null;
        SpeechSession.getInstance().refreshListener = null;
    }

    @Override
    public void onRecordReady(RecordingItem item) {
        // The forgot entry has no case here, so a ready recording after that tap does nothing.
        switch (pendingClickId){
            case R.id.tv_set_password:
                SpeechSession.getInstance().showPasswordOptions(this);
                break;
            case R.id.tv_set_protection:
                SpeechSession.getInstance().showProtectionDialog(this);
                break;
        }
    }

    @Override
    public void onRefresh() {
        AppUtils.showToastRes(R.string.set_successfully);
    }
}
