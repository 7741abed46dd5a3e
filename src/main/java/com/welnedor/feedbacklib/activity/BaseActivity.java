/*
 * Base activity that, after the standard onCreate, runs AppUtils.localizeContext on both the
 * activity and the application context, so every subclass gets the same setup.
 */
package com.welnedor.feedbacklib.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

public class BaseActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.localizeContext(this);
        AppUtils.localizeContext(getApplicationContext());
    }

}
