/*
 * Wraps a RateDialogActivity as a Runnable, keeping it in the final host field for run to read.
 */
package com.mibezo.ratelib;

public class ActivityRunnable implements Runnable {
    public final RateDialogActivity host;

    public ActivityRunnable(RateDialogActivity host) {
        this.host = host;
    }

    public void run() {

        RateDialogActivity activity = host;
    }
}
