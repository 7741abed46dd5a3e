/*
 * Drives the pro subscription screen under Robolectric the way a user reaches it: a plain host
 * activity calls ProfessionalActivity.start, and the intent it starts builds the screen. Plan
 * details and then a purchase are fed in through the screen's own callbacks. After each step the
 * test checks BillingChecker's limited state, the stored open id and the action button's text.
 */
package com.welnedor.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;

import app.billing.AugmentedPurchase;
import app.billing.AugmentedSkuDetails;
import app.common.BillingChecker;
import app.media.wave.AppPrefs;

import com.jkeasyvoice.recorder.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Recordings;
import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class ProfessionalActivityTest {

    @Before
    public void setUp() {
        // nothing an earlier test left in the app's dispatcher or singletons
        Recordings.reset();
    }

    /**
     * Price text and amount both scale with months at 3 per month, e.g. months 3 gives "$9" and
     * 9000000; preset goes into freeTrial.
     */
    static AugmentedSkuDetails plan(String sku, int months, boolean preset) {
        AugmentedSkuDetails detail = new AugmentedSkuDetails(sku, "$" + months * 3, months * 3000000L,
                "$" + months * 3, months * 3000000L, "{}", true);
        detail.quantity = months;
        detail.freeTrial = preset;
        return detail;
    }

    @Test
    public void subscribingUnlocksPro() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProfessionalActivity.start(host);
        ProfessionalActivity pro = Robolectric.buildActivity(ProfessionalActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(BillingChecker.isLimited());

        // Play lists the plans; this device has no Play, so buying stops at the billing client
        pro.onSkuDetails(new ArrayList<>(Arrays.asList(plan("pro.sub.month.v1", 1, false),
                plan("pro.sub.season.v1", 3, false), plan("pro.sub.year.v1", 12, true))), new ArrayList<>());
        Button action = pro.findViewById(R.id.professional_action);
        // Only the yearly plan is passed with freeTrial true, and the button is expected to settle
        // on the free-trial text; Wait.until keeps idling the main looper until it does.
        Wait.until(() -> pro.getString(R.string.subs_free_trail).contentEquals(action.getText()));
        action.performClick();
        // The click alone leaves the app limited, because no purchase has been reported yet.
        assertTrue(BillingChecker.isLimited());

        // Play reports the yearly plan bought, as the test's own call
        pro.onPurchasesChanged(new ArrayList<>(Collections.singletonList(new AugmentedPurchase(
                "GPA.0009", "pro.sub.year.v1", "year-token", true, true, "{}"))), new ArrayList<>());
        // Clearing the limit happens after the purchase callback, so the test waits instead of
        // asserting at once.
        Wait.until(() -> !BillingChecker.isLimited());
        // The purchase's first constructor argument is what the app is expected to keep as the
        // open id.
        assertEquals("GPA.0009", AppPrefs.getInstance().getOpenId());
        Wait.until(() -> pro.getString(R.string.thank_for_subscribe).contentEquals(action.getText()));
        // Once subscribed, the button shows the thank-you text and no longer takes clicks.
        assertFalse(action.isEnabled());
    }
}
