/*
 * Switches the recorder activity between its normal layout (tab 0) and recognizer layout (tab 1)
 * with one shared animator. The animator is built on the first selection and stored on the
 * activity. Tab 1 runs it forward and any other tab runs it in reverse, and its end listener hides
 * the layout that ended off-screen. On tab 1, when not recording, the paid or unpaid panel is
 * inflated from its stub and the other panel is removed.
 */
package app.listener;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;

import com.google.android.material.tabs.TabLayout;
import com.jkeasyvoice.recorder.R;
import com.solvavan.superrecorder.activity.RecorderActivity;

import app.common.BillingChecker;
import app.media.wave.AppPrefs;
import app.billing.BillingManager;

public class TabSwitchListener implements TabLayout.OnTabSelectedListener {
    public final RecorderActivity activity;

    public TabSwitchListener(RecorderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        if (activity.panelAnimator == null) {
            // Places the recognizer off-screen before the first run, so it slides in from the
            // right.
            activity.recognizerLayout.setTranslationX(activity.recognizerLayout.getWidth());
            activity.panelAnimator = ValueAnimator.ofFloat(0, 1);
            activity.panelAnimator.addUpdateListener(animation -> {
                float percentage = (float) animation.getAnimatedValue();
                // At 0 the normal layout is in place and the recognizer is off-screen right; at 1
                // the normal layout has slid one width left and the recognizer is in place, while
                // backgrounds blend from normalBgColor to inBoxBgColor.
                activity.normalLayout.setTranslationX(-percentage * activity.normalLayout.getWidth());
                // At 0.5 the normal layout sits half its width to the left, the recognizer half
                // its width to the right, and the colour is midway between the two.
                activity.recognizerLayout.setTranslationX((1.f - percentage) * activity.recognizerLayout.getWidth());
                int color = (int) new ArgbEvaluator().evaluate(percentage, activity.normalBgColor, activity.inBoxBgColor);
                for (View v : activity.contentViews) {
                    v.setBackgroundColor(color);
                }
            });
            activity.panelAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Checks the selected tab when the animation ends, not the tab that started
                    // it, so a reversed run settles on the normal layout.
                    if (activity.tabLayout.getSelectedTabPosition() == 1) {
                        activity.normalLayout.setVisibility(View.GONE);
                        activity.recognizerLayout.setVisibility(View.VISIBLE);
                    } else {
                        activity.normalLayout.setVisibility(View.VISIBLE);
                        activity.recognizerLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        // Ending a running animation jumps it to its end value and fires onAnimationEnd, which may
        // hide a layout; the next two lines make both visible again.
        if (activity.panelAnimator.isRunning()) {
            activity.panelAnimator.end();
        }
        // Both layouts must be visible while they slide.
        activity.normalLayout.setVisibility(View.VISIBLE);
        activity.recognizerLayout.setVisibility(View.VISIBLE);
        if (tab.getPosition() == 1) {
            activity.panelAnimator.start();
            // The paid panel is used when an open id is stored and BillingChecker reports no
            // limit.
            if (!TextUtils.isEmpty(AppPrefs.getInstance().getOpenId()) &&
                    !BillingChecker.isLimited()) {
                // Inflated once, and only when not recording. Its text views are cached for
                // refreshProInfo, and the activity registers for billing results before the SKU
                // details are queried.
                if (!activity.recorderManager.isRecording() && activity.proPanelView == null) {
                    activity.proPanelView = ((ViewStub) activity.findViewById(R.id.viewStubPaid)).inflate();
                    activity.proPanelView.findViewById(R.id.ll_pro_more).setOnClickListener(activity);
                    activity.proPanelView.findViewById(R.id.ll_packet_more).setOnClickListener(activity);
                    activity.remainingTimeText = activity.proPanelView.findViewById(R.id.tv_offline_duration);
                    activity.packetInfoText = activity.proPanelView.findViewById(R.id.tv_online_duration);
                    activity.refreshProInfo();
                    BillingManager billingManager = BillingManager.getInstance(activity);
                    billingManager.addCallback(activity);
                    billingManager.querySkuDetails();
                }
                // Removing the unpaid panel from its parent and clearing the field leaves only the
                // paid panel.
                if (activity.normalPanel != null) {
                    ViewParent parent = activity.normalPanel.getParent();
                    if (parent != null)
                        ((ViewGroup) parent).removeView(activity.normalPanel);
                    activity.normalPanel = null;
                }
            } else {
                if (!activity.recorderManager.isRecording() && activity.normalPanel == null) {
                    activity.normalPanel = ((ViewStub) activity.findViewById(R.id.viewStubNoPay)).inflate();
                    activity.normalPanel.findViewById(R.id.ll_pro_more).setOnClickListener(activity);
                    activity.normalPanel.findViewById(R.id.ic_pro_more).setOnClickListener(activity);
                }
                if (activity.proPanelView != null) {
                    ViewParent parent = activity.proPanelView.getParent();
                    if (parent != null)
                        ((ViewGroup) parent).removeView(activity.proPanelView);
                    activity.proPanelView = null;
                }
            }
        } else {
            // Reverses from the current value, so the layouts slide back from wherever they are.
            activity.panelAnimator.reverse();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
