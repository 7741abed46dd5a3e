package com.solvavan.superrecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solvavan.superrecorder.activity.RecorderActivity;

/**
 * The launcher: hands the intent it was started with (launcher, shortcut or tile) on to the
 * recorder screen.
 */
public class MainActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The copy keeps the launch's action, data, extras and flags; only the target class
        // changes.
        Intent intent = new Intent(getIntent());
        intent.setClass(this, RecorderActivity.class);
        startActivity(intent);
        // Finishes so that back does not return to this empty screen.
        finish();
    }
}
