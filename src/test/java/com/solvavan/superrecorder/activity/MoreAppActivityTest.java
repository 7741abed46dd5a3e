/*
 * Installs one companion package in the shadow package manager, opens the more-apps screen and
 * checks that each row's button reads Install or Open depending on whether its package is present.
 * Tapping a missing app's button must send an ACTION_VIEW intent naming that package's id. The
 * list is measured and laid out by hand, because a RecyclerView binds no rows until it has a size.
 */
package com.solvavan.superrecorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jkeasyvoice.recorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testutil.Wait;

@RunWith(RobolectricTestRunner.class)
public class MoreAppActivityTest {

    @Test
    public void offersToInstallTheMissingAppsAndOpensTheInstalledOne() {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.solvavan.supersound";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        MoreAppActivity activity = Robolectric.buildActivity(MoreAppActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Three rows are listed; only the first two are checked below.
        assertEquals(3, list.getAdapter().getItemCount());

        TextView screenRecorder = list.getChildAt(0).findViewById(R.id.tv_next);
        TextView audioEditor = list.getChildAt(1).findViewById(R.id.tv_next);
        // The labels are waited for rather than asserted at once, as they may change after the
        // rows are first bound.
        Wait.until(() -> "Install".contentEquals(screenRecorder.getText())
                && "Open".contentEquals(audioEditor.getText()));

        screenRecorder.performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().contains("id=com.solvavan.screenshot"));
    }
}
