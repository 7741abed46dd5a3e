package com.solvavan.superrecorder.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Base of the app's screens: the saved app language, the dialogs the screen owns, and the
 * slide transition between screens.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * The dialogs shown through showDialog. onDestroy dismisses any still showing, so no dialog
     * outlives the screen's window.
     */
    public ArrayList<Dialog> dialogs = new ArrayList<>();
    /**
     * Dismiss requests that came while the screen was paused. onResume carries them out.
     */
    public ArrayList<Dialog> pendingDismiss = new ArrayList<>();
    public boolean resumed;
    /**
     * The app language this screen was built in.
     */
    public Locale shownLocale;

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppUtils.initAppContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shownLocale = AppUtils.getSavedLocale();
    }

    /**
     * A screen coming back after the language was changed in the settings is built again in it.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if (!AppUtils.getSavedLocale().equals(shownLocale)) {
            recreate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // dismissDialog removes only from dialogs, so iterating pendingDismiss here is fine. The
        // list is cleared after the loop.
        for (Dialog dialog : pendingDismiss) {
            dismissDialog(dialog);
        }
        pendingDismiss.clear();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        // Dismisses directly rather than through dismissDialog. That call removes from the list
        // being iterated and would throw ConcurrentModificationException.
        for (Dialog dialog : dialogs) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialogs.clear();
        super.onDestroy();
    }

    /**
     * Shows the dialog unless the screen is finishing; it is dismissed with the screen.
     */
    public void showDialog(Dialog dialog) {
        // A dialog window needs a live activity, so on a finishing or destroyed screen the dialog
        // is dropped rather than shown.
        if (dialog == null || isFinishing() || isDestroyed()) {
            return;
        }
        // Listed before show so that onDestroy dismisses it even if nothing else does.
        dialogs.add(dialog);
        dialog.show();
    }

    public void dismissDialog(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        dialogs.remove(dialog);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses now while the screen is resumed, else once it is resumed again.
     */
    public void dismissWhenResumed(Dialog dialog) {
        if (resumed) {
            dismissDialog(dialog);
        } else if (dialog != null) {
            pendingDismiss.add(dialog);
        }
    }

    public void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Subclasses return false to keep the default window animations.
     */
    public boolean shouldUseSlideTransition() {
        return true;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (shouldUseSlideTransition()) {
            // overridePendingTransition only takes effect right after startActivity or finish,
            // which fixes the call order here and in finish.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (shouldUseSlideTransition()) {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.slide_out_right);
        }
    }
}
