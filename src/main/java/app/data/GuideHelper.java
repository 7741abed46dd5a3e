/*
 * Shows a sequence of spotlight guide steps, one for each GuideItem whose viewId is in the map
 * passed to showGuides. For each view it measures the view's window position and places a tip
 * layout above or below it. It then picks a rounded-rectangle or circle ripple and adds the
 * resulting ClickHandler step to one GuideManager.Builder, which is built and started once the
 * loop ends. Each step's callback stores false under the item's prefKey in the private "guide_sp"
 * preferences.
 */
package app.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;

import com.welnedor.guidelib.SimpleGuideLayout;

import app.ripple.CircleRipple;
import app.ripple.RippleStyle;
import app.ripple.RoundRectRipple;
import app.ui.layout.ClickHandler;
import app.ui.layout.GuideManager;
import app.ui.spotlight.ShowOnStartListener;
import app.ui.spotlight.Spotlight;
import app.ui.spotlight.SpotlightController;
import app.ui.spotlight.effect.RippleEffect;

import app.common.BillingChecker;

import java.util.ArrayList;
import java.util.HashMap;

public class GuideHelper {
    public Activity activity;
    public SharedPreferences prefs;
    public ArrayList<GuideItem> items;

    public GuideHelper(Activity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("guide_sp", Context.MODE_PRIVATE);
        items = new ArrayList<>();
    }


    /**
     * map keys are GuideItem.viewId values and its values must be View instances; an item with no
     * entry gets no step.
     */
    public void showGuides(HashMap map) {
        GuideManager.Builder builder = new GuideManager.Builder(activity);
        for (GuideItem item : items) {
            View view = (View) map.get(item.viewId);
            if (view == null) {
                continue;
            }

            // need to call after layout draw
            int viewWidth = view.getWidth();
            int viewHeight = view.getHeight();
            int location[] = new int[2];
            view.getLocationInWindow(location);
            // The center is in window coordinates, so a 100x40 view at (20, 900) gets an anchor of
            // (70, 920).
            float findViewCenterX = location[0] + viewWidth / 2.0f;
            float findViewCenterY = location[1] + viewHeight / 2.0f;

            // 提示文案
            SimpleGuideLayout guideLayout = new SimpleGuideLayout(activity);
            guideLayout.tipText.setText(item.textRes);
            int[] tmpLocation = new int[2];
            view.getLocationInWindow(tmpLocation);
            // With a 1600 px screen and the view top at 900, 900 > 800, so the text sits above
            // with a bottom padding of 1600 - 900 = 700 and ends at the view's top edge.
            if (tmpLocation[1] > guideLayout.screenHeight / 2) {// 聚焦view的top在屏幕中轴线下方，文案在上方
                guideLayout.tipText.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                guideLayout.setPadding(0, 0, 0, guideLayout.screenHeight - tmpLocation[1]);
            } else {// 文案在下方
                // Otherwise the top padding is the view's bottom edge, so the text starts just
                // below it.
                guideLayout.tipText.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                int spotY = tmpLocation[1] + view.getHeight();
                guideLayout.setPadding(0, spotY, 0, 0);
            }

            ClickHandler guideStep;
            int shapeType = item.shapeType;
            float shapeRadius = 0;
            guideStep = new ClickHandler();
            guideLayout.setOnClickListener(guideStep);
            guideStep.builder.setOverlay(guideLayout);
            guideStep.builder.setAnchor(findViewCenterX, findViewCenterY);

            // Shared by the circle and the ripple effect: a 100x40 view gives 60, and the effect
            // grows from 60 to 120.
            shapeRadius = Math.max(viewHeight, viewWidth) * 0.6f;
            RippleStyle rippleStyle;
            // shapeType 1 gives a rectangle as wide as the view and 1.2 times as tall; any other
            // value gives the circle.
            if (shapeType == 1) {// 圆角矩形
                float width = viewWidth;
                float height = viewHeight * 1.2f;
                rippleStyle = new RoundRectRipple(height, width, 8);
            } else {
                rippleStyle = new CircleRipple(shapeRadius, 0, null, 6);
            }
            guideStep.builder.setEffect(new RippleEffect(shapeRadius, shapeRadius * 2, 0xFF15AAFF));
            guideStep.builder.shape = rippleStyle;
            Spotlight.Builder targetBuilder = guideStep.builder;
            // The Spotlight reads the builder's fields, so shape and effect must be set before
            // this line.
            guideStep.spotlight = new Spotlight(targetBuilder.anchor, targetBuilder.shape, targetBuilder.effect, targetBuilder.overlay);
            item.step = guideStep;
            item.step.callback = () -> {
                BillingChecker.saveBoolean(prefs, item.prefKey, false);
            };
            builder.steps.add(item.step);
        }
        SpotlightController runner = builder.build().spotlight;
        runner.spotlightView.startSpotlight(runner.duration, runner.interpolator, new ShowOnStartListener(runner));
    }

    /**
     * One step: the tip text resource, the preference key written by the step callback, the key
     * into the view map and the shape selector; step is filled in by showGuides.
     */
    public static class GuideItem {
        public int textRes;
        public String prefKey;
        public int viewId;
        public int shapeType;
        public ClickHandler step;

        public static int getViewId(GuideItem item) {
            return item.viewId;
        }
    }
}
