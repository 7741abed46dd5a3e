/*
 * Decides when to open `RateDialogActivity`, using counters and timestamps kept in rate
 * preferences through `AppUtils`. `showIfEligible` stores the feedback version, store flag and
 * callback on the shared instance; `onRated` later persists that version and runs that callback.
 */
package app.rate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.util.AppUtils;

import com.mibezo.ratelib.RateDialogActivity;

public class RateManager {
	/**
	 * `volatile` lets the double-checked locking in `getInstance` publish a fully built instance
	 * to other threads.
	 */
	public static volatile RateManager instance;
	public int feedbackVersion;
	public boolean isGooglePlay;

	public interface RateListener {
		public void onRate(int feedbackVersion, boolean isGooglePlay, float rating);
	}

	public Runnable callback = null;

	public RateListener listener;

	public static RateManager getInstance() {
		if (instance == null) {
			synchronized (RateManager.class) {
				if (instance == null) {
					instance = new RateManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Decides whether the rate prompt is due and records the time it was shown.
	 *
	 * @param rateTime
	 *            新的规则：每隔h小时弹出一次
	 * @return true if the rate prompt is due
	 */
	public boolean showIfEligible(Activity activity, boolean isGooglePlay, Runnable callback, int feedbackVersion,
			int fsCount, int rateTime) {
		boolean shouldRate = false;
		this.feedbackVersion = feedbackVersion;
		this.isGooglePlay = isGooglePlay;
		this.callback = callback;
		// `disableRatePrompt` treats a zero timestamp as none recorded.
		AppUtils.putRatePref(activity.getApplicationContext(), "rate_timestamp", 0L);
		// `rate_show` defaults to true. Once `disableRatePrompt` sets it false, this method never
		// prompts again.
		if (AppUtils.getRatePref(activity.getApplicationContext(), "rate_show", true)) {

			int resultCount = AppUtils.getRatePref(activity.getApplicationContext(),
					"result_dialog_show_count", 0);
			// `fs_time` is set only when the stored count is 0. At `Integer.MAX_VALUE` the count
			// restarts, so the increment gives 1 instead of overflowing.
			if (resultCount == 0) {
				// remember the time of the first show
				AppUtils.putRatePref(activity.getApplicationContext(), "fs_time",
						System.currentTimeMillis());
			} else if (resultCount == Integer.MAX_VALUE) {
				// reset to 0
				resultCount = 0;
			}
			resultCount++;
			AppUtils.putRatePref(activity.getApplicationContext(), "result_dialog_show_count",
					resultCount);
			// A version already stored by `onRated` blocks prompting until the caller passes a
			// different version.
			if (feedbackVersion != AppUtils.getRatePref(activity.getApplicationContext(),
					"rate_feedback_version", 0)) {

				// Example: with `fsCount` 3, counts 2, 3 and 4 prompt unconditionally. Later
				// counts need the time checks below. The hour products are int arithmetic, so they
				// stay correct only for `rateTime` up to 596, or 298 for the doubled term.
				if (resultCount > 1 && resultCount <= fsCount + 1) {
					// still within the first shows after the initial one
					shouldRate = true;
				} else if (System.currentTimeMillis() - AppUtils.getRatePref(
								activity.getApplicationContext(), "rate_view_time_last",
								0l) >= 60 * 60 * 1000 * rateTime &&
								(!AppUtils.getRatePref(activity.getApplicationContext(), "rate_clicked", false) || System
										.currentTimeMillis()
										- AppUtils.getRatePref(
												activity.getApplicationContext(),
												"rate_time_last", 0l) >= 60 * 60 * 1000
										* 2 * rateTime)) {

					// Once both waits have passed, the earlier click no longer stretches the
					// interval.
					AppUtils.putRatePref(activity.getApplicationContext(), "rate_clicked",
							false);

					// Requires `fs_time` to be more than 24 hours old or the count to be above 1.
					// Example: a count of 1 after the wrap at `Integer.MAX_VALUE` prompts only
					// because `fs_time` was not refreshed then.
					shouldRate = (System.currentTimeMillis() - AppUtils.getRatePref(activity.getApplicationContext(),
							"fs_time", 0l) > 1000 * 60 * 60 * 24) || resultCount > 1;
				}
			}
		}

		if (shouldRate) {
			// This is the timestamp the `rateTime` interval above is measured from.
			AppUtils.putRatePref(activity.getApplicationContext(), "rate_view_time_last",
					System.currentTimeMillis());
			Intent intent = new Intent(activity, RateDialogActivity.class);
			activity.startActivity(intent);

			return true;
		}
		return false;
	}

	/**
	 * Stores the version given to the last `showIfEligible` call, which blocks further prompts for
	 * it, then runs that call's callback.
	 */
	public void onRated(Context context) {
		AppUtils.putRatePref(context.getApplicationContext(), "rate_feedback_version",
				feedbackVersion);
		if (callback != null) {
			callback.run();
		}
	}

	/**
	 * Turns prompting off for good only when a nonzero `rate_timestamp` is more than 10 seconds
	 * old and `rate_clicked` is true.
	 */
	public void disableRatePrompt(Context context) {
		long time = AppUtils.getRatePref(context.getApplicationContext(),
				"rate_timestamp", 0l);
		if (time != 0 && System.currentTimeMillis() - time > 10 * 1000
				&& AppUtils.getRatePref(context.getApplicationContext(),
						"rate_clicked", false)) {
			AppUtils.putRatePref(context.getApplicationContext(), "rate_show", false);
		}
	}
}
