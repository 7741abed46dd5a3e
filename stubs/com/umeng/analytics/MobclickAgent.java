package com.umeng.analytics;

import android.util.Log;

/**
 * Stand-in for umeng's analytics agent (an analytics service, not part of this build): page
 * starts and ends are written to the log.
 */
public class MobclickAgent {
    public static void onPageStart(String page) {
        Log.i("MobclickAgent", "page start " + page);
    }

    public static void onPageEnd(String page) {
        Log.i("MobclickAgent", "page end " + page);
    }
}
