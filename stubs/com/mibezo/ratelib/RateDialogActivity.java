package com.mibezo.ratelib;

import android.app.Activity;

/**
 * TEMPORARY stand-in while src/main/java/com/mibezo/ratelib/RateDialogActivity.java is on the
 * exclude list (the rating screen is another issue's work): app.rate.RateManager names this class.
 * Delete this file when the real screen compiles.
 */
public class RateDialogActivity extends Activity {
}
