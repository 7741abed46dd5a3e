package app.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jkeasyvoice.recorder.R;
import com.mibezo.ratelib.RateDialogActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {

    static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void promptAfterTheFirstLaunchesRateFiveStarsOpensTheStore() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RateManager rate = RateManager.getInstance();
        ArrayList<String> results = new ArrayList<>();
        boolean[] done = new boolean[1];
        rate.listener = (index, rated, score) -> results.add(index + " " + rated + " " + score);

        // The first check only counts; the next ones within the first 3 prompt
        assertFalse(rate.showIfEligible(host, true, () -> done[0] = true, 7, 3, 24));
        assertTrue(rate.showIfEligible(host, true, () -> done[0] = true, 7, 3, 24));
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(RateDialogActivity.class.getName(), open.getComponent().getClassName());

        RateDialogActivity dialog = Robolectric.buildActivity(RateDialogActivity.class, open).setup().get();
        View bar = dialog.findViewById(R.id.rating_bar);
        bar.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, bar.getMeasuredWidth(), 100);
        // the last star
        tap(bar, bar.getMeasuredWidth() - 1);
        assertTrue(dialog.isFinishing());
        Intent store = shadowOf(dialog).getNextStartedActivity();
        assertNotNull(store);
        assertTrue(store.getDataString().contains(dialog.getPackageName()));
        assertEquals("7 true 5.0", results.get(0));

        // Rated for this version: no more prompts, and the launch goes on
        assertTrue(done[0]);
        assertFalse(rate.showIfEligible(host, true, () -> { }, 7, 3, 24));
    }
}
