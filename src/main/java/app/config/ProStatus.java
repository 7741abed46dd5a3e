/*
 * Decides from remote config strings and locally stored counters whether the rating prompt, the
 * pro popup and the pro logo should appear. Each rule is read from the shared RemoteConfigManager
 * instance, and the counters come from the private "fcg" preferences. The singleton is built when
 * the class loads, so App.instance must already exist then.
 */
package app.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solvavan.superrecorder.App;

import app.media.wave.AppPrefs;
import app.common.BillingChecker;

public class ProStatus {
    public SharedPreferences prefs;
    public static ProStatus instance = new ProStatus();

    public ProStatus() {
        prefs = App.instance.getSharedPreferences("fcg", Context.MODE_PRIVATE);
    }

    /**
     * 返回评分弹框的策略：启动到第几次和每次间隔多少小时
     */
    public int[] getRateUsSteps() {
        // The value is expected as "startups,hours". An empty value or one without exactly two
        // parts leaves both steps at 0. A startup count of -1 becomes Integer.MAX_VALUE and hours
        // of -1 become 0, so "5,-1" yields {5, 0}. A part that is not a number yields {3, 24}.
        String rateUs = RemoteConfigManager.instance.remoteConfig.getString("rate_us");
        int[] steps = new int[2];
        if (!TextUtils.isEmpty(rateUs)) {
            String[] parts = rateUs.split(",");
            if (parts.length == 2) {
                try {
                    int startupNum = Integer.parseInt(parts[0]);
                    if (startupNum == -1) startupNum = Integer.MAX_VALUE;
                    int needHours = Integer.parseInt(parts[1]);
                    if (needHours == -1) needHours = 0;
                    steps[0] = startupNum;
                    steps[1] = needHours;
                } catch (Exception e) {
                    steps[0] = 3;
                    steps[1] = 24;
                }
            }
        }
        return steps;
    }

    public boolean shouldShowProPopup() {
        String openId = AppPrefs.getInstance().getOpenId();
        // With a non-empty open id and no billing limit, the popup is suppressed before the remote
        // rule is consulted.
        if (!TextUtils.isEmpty(openId) && !BillingChecker.isLimited()) {
            return false;
        }
        String proTimesStr = RemoteConfigManager.instance.remoteConfig.getString("pro_times");
        if (TextUtils.isEmpty(proTimesStr)) {
            return false;
        }
        String[] proTimesStrs = proTimesStr.split(",");
        if (proTimesStrs.length != 2) return false;
        try {
            int proTimes = Integer.parseInt(proTimesStrs[0]);
            if (proTimes == -1) proTimes = Integer.MAX_VALUE;
            int counter = prefs.getInt("pro_pop_times", 0);
            // A first count of -1 means unlimited, so "-1,2" only checks the time gap.
            if (counter >= proTimes) return false;
            int hours = Integer.parseInt(proTimesStrs[1]);
            long ts = prefs.getLong("pro_pop_time", 0);
            // The second value is multiplied by 24 * 3600 * 1000, so a value of 2 requires more
            // than 172,800,000 ms since the stored "pro_pop_time". The long literal keeps the
            // product from overflowing int.
            return System.currentTimeMillis() - ts > 1l * hours * 24 * 3600 * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean shouldShowProLogo(int playTimes) {
        // The remote value is narrowed to int. -1 hides the logo in every case. Without an open
        // id, or when billing is limited, the logo always shows.
        long logoTimes = RemoteConfigManager.instance.remoteConfig.getLong("pro_logo_show");
        int showTimes = (int) logoTimes;
        if (showTimes == -1) return false;
        boolean limited = !TextUtils.isEmpty(AppPrefs.getInstance().getOpenId())
                && !BillingChecker.isLimited();
        if (limited) {
            if (showTimes == 0) {
                return false;
            } else if (showTimes == 1) {
                return true;
            }
            // For values above 1 the logo waits for enough plays: with 3, playTimes 2 gives false
            // and 3 gives true.
            return playTimes >= showTimes;
        } else {
            return true;
        }
    }


}
