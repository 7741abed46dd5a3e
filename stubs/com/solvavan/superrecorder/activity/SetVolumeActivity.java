package com.solvavan.superrecorder.activity;

import android.app.Activity;

import app.data.edit.RecordingItem;

/**
 * TEMPORARY stand-in while src/main/java/.../SetVolumeActivity.java is on the exclude list (the editing
 * screens are another branch's work): only the entry the recordings list and search call. Delete
 * this file when the real screen compiles.
 */
public class SetVolumeActivity extends BaseActivity {
    public static void start(Activity activity, RecordingItem item) {
    }
}
