/*
 * Shows the activity_rate layout with an XRatingBar and acts once the user lifts a finger on a
 * star. High ratings store rate preferences and open the app's store page, first through the Rom
 * market helper and then through a view intent for the Play details URL. Lower ratings close the
 * screen and, after a delay on a background thread, hand the activity to RateManager.onRated. Both
 * paths then report the rating to RateManager's listener, if one is set, together with its
 * feedbackVersion and isGooglePlay flag.
 */
package com.mibezo.ratelib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import com.mibezo.ratelib.view.XRatingBar;

import app.rate.RateManager;
import rom.info.Rom;

public class RateDialogActivity extends AppCompatActivity implements XRatingBar.OnRatingBarChangeListener {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);

        // This must follow setContentView, because findViewById in initRatingBar only finds the
        // bar once the layout is inflated.
        initRatingBar();
    }

    public XRatingBar ratingBar;

    /**
     * registers itself with RateDialog manager
     */
    public final void registerWithManager() {
        RateManager.getInstance().onRated(this);
    }

    public void initRatingBar() {
        ratingBar = findViewById(R.id.rating_bar);
        // The bar calls onRatingChanged only on finger lift with at least one star, so the rating
        // here is at least 1.
        ratingBar.setOnRatingBarChangeListener(this);
    }

    public static void notifyRateDialog(RateDialogActivity activity) {
        activity.registerWithManager();
    }

    @Override
    public void onRatingChanged(int rating) {
        int lowest_rate_limit;

        ratingBar.setVisibility(View.GONE);

        // With Google Play only a rating of 5 passes (5 > 4); otherwise 4 and 5 pass. A 4 on
        // Google Play therefore takes the feedback branch.
        lowest_rate_limit = RateManager.getInstance().isGooglePlay ? 4 : 3;
        if (rating > lowest_rate_limit) {

            // rate_clicked and rate_time_last are written only on the first high rating, while
            // rate_timestamp is refreshed on every one.
            if (!AppUtils.getRatePref(getApplicationContext(), "rate_clicked", false)) {
                AppUtils.putRatePref(getApplicationContext(), "rate_clicked", true);
                AppUtils.putRatePref(getApplicationContext(), "rate_time_last", System.currentTimeMillis());
            }

            AppUtils.putRatePref(getApplicationContext(), "rate_timestamp", System.currentTimeMillis());

            finish();

            String packageName = getPackageName();
            // The market package is passed only for Google Play. A false return from openMarket
            // falls back to the browser-style intent below.
            if (!Rom.RomFactory.rom.openMarket(getApplicationContext(), packageName, RateManager.getInstance().isGooglePlay ? "com.android.vending" : null)) {
                //default intent rate link
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));

                try {
                    startActivity(intent);
                } catch (Exception e) {
                    // If the direct start throws, a chooser is offered only when some activity can
                    // handle the URL. Otherwise nothing opens.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(Intent.createChooser(intent, "Select"));
                    }
                }
            }
        } else {
            finish();
            // The thread waits 300 ms and then hands the activity to the manager, whose callback
            // opens feedback.
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    notifyRateDialog(RateDialogActivity.this);
                }
            }.start();
        }

        // callback
        RateManager manager = RateManager.getInstance();
        // This runs in both branches right away, so in the low-rating case the listener fires
        // before the delayed thread reaches the manager.
        if (manager.listener != null) {
            manager.listener.onRate(manager.feedbackVersion, manager.isGooglePlay, rating);
        }

    }

}
