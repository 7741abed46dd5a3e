/*
 * Tests the rate prompt. RateManager decides from repeated checks whether to open
 * RateDialogActivity, and the test drives the star bar with synthetic touches. A five-star rating
 * opens the store page for the app's package, and a one-star rating runs the feedback callback
 * after a delay. Outcomes reach the test through the manager's listener as "index rated score".
 * The last test checks that AppUtils stores a rate preference given as a set or as a list and
 * reads either back as a set. setUp drops the RateManager singleton so no manager carries over
 * between tests.
 */
package app.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jkeasyvoice.recorder.R;
import com.mibezo.ratelib.RateDialogActivity;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Recordings;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {

    static void tap(View view, float x, float upX) {
        // Down, move at +20 ms and up at +50 ms, all at y = 10; the move lets the lift land away
        // from the touch-down point for a drag.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, upX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, upX, 10, 0));
    }

    @Before
    public void setUp() {
        Recordings.reset();
        RateManager.instance = null;
    }

    /**
     * The prompt after the first launches, its callback (the recorder's feedback screen) setting
     * feedback[0], rated with the last star or the first.
     */
    static RateDialogActivity rate(Activity host, boolean[] feedback, boolean fiveStars) {
        RateManager rate = RateManager.getInstance();
        // The first check only counts; the next ones within the first 3 prompt
        assertFalse(rate.showIfEligible(host, true, () -> feedback[0] = true, 7, 3, 24));
        assertTrue(rate.showIfEligible(host, true, () -> feedback[0] = true, 7, 3, 24));
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(RateDialogActivity.class.getName(), open.getComponent().getClassName());

        RateDialogActivity dialog = Robolectric.buildActivity(RateDialogActivity.class, open).setup().get();
        View bar = dialog.findViewById(R.id.rating_bar);
        // The bar is measured with an unspecified width and exactly 100 px of height, then laid
        // out, so touch x positions map onto stars.
        bar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, bar.getMeasuredWidth(), 100);
        // Five stars: the finger is dragged on past the last star before it is lifted
        int x = fiveStars ? bar.getMeasuredWidth() - 1 : bar.getMeasuredWidth() / 10;
        tap(bar, x, fiveStars ? x + bar.getMeasuredWidth() / 2 : x);
        // Any rating closes the dialog at once, before the store or the feedback opens.
        assertTrue(dialog.isFinishing());
        return dialog;
    }

    @Test
    public void promptAfterTheFirstLaunchesRateFiveStarsOpensOnlyTheStore() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<String> results = new ArrayList<>();
        boolean[] feedback = new boolean[1];
        RateManager.getInstance().listener = (index, rated, score) -> results.add(index + " " + rated + " " + score);
        RateDialogActivity dialog = rate(host, feedback, true);
        // The store intent's data must name the package; the feedback callback stays unrun on a
        // five-star rating.
        Intent store = shadowOf(dialog).getNextStartedActivity();
        assertNotNull(store);
        assertTrue(store.getDataString().contains(dialog.getPackageName()));
        assertEquals("7 true 5.0", results.get(0));
        assertFalse(feedback[0]);
    }

    @Test
    public void oneStarOpensFeedbackAfterTheWait() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        boolean[] feedback = new boolean[1];
        rate(host, feedback, false);
        // Feedback does not run at once but only after a delay, hence the check that it is still
        // false before the wait.
        assertFalse(feedback[0]);
        Wait.until(() -> feedback[0]);
        // Rated for this version: no more prompts
        assertFalse(RateManager.getInstance().showIfEligible(host, true, () -> { }, 7, 3, 24));
    }

    @Test
    public void keepsASetOrAListOfNames() {
        Context context = RuntimeEnvironment.getApplication();
        Set<String> names = new HashSet<>(Arrays.asList("store", "feedback"));
        // A set is stored and read back as the same set; storing a list under the same key then
        // reads back as a set holding the list's names.
        AppUtils.putRatePref(context, "shown_names", names);
        assertEquals(names, AppUtils.getRatePref(context, "shown_names", new HashSet<String>()));
        AppUtils.putRatePref(context, "shown_names", new ArrayList<>(Arrays.asList("store")));
        assertEquals(new HashSet<>(Arrays.asList("store")),
                AppUtils.getRatePref(context, "shown_names", new HashSet<String>()));
    }
}
