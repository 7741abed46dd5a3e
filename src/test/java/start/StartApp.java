/*
 * Starts the app's launcher activity outside the test suite and records its first screen. The
 * launcher activity is found by querying the package manager for a MAIN/LAUNCHER intent. The
 * activity is built and set up, and the main looper is idled. If that activity started an explicit
 * intent, that one activity is built in turn. The texts on the final screen are then printed, and
 * its window is drawn at 1080x1920 into a PNG.
 */
package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import server.LocalServer;

/**
 * Starts the app the way the launcher does: the activity the manifest declares for MAIN/LAUNCHER,
 * run to its first screen, with the local server (stubs/server) standing in for the maker's
 * servers. Prints the texts the screen shows and writes target/start.png.
 * Run with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        LocalServer server = new LocalServer();
        // The feedback and account bases both point at the same local server; it is never stopped,
        // since the process ends after this run.
        System.setProperty("app.feedback.base", server.url());
        System.setProperty("app.account.base", server.url());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // With several matches, the first is taken; with none, get(0) throws and the run fails.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        String name = found.get(0).activityInfo.name;
        // Setting the class name makes the intent explicit, as the launcher hands it to the
        // activity it opens.
        launch.setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
                .setup().get();
        // Idling runs work the activity posted during setup, so any activity it starts is recorded
        // before the check below.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // the launcher hands on to the screen it opens
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        // Only one hop is followed, and an intent without a component, such as one resolved by
        // action alone, is not.
        if (next != null && next.getComponent() != null) {
            name = next.getComponent().getClassName();
            activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), next)
                    .setup().get();
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("START: " + name);
        printTexts(root);
        // The measure specs are EXACTLY the bitmap's size, so the laid-out decor view covers the
        // whole canvas; NATIVE graphics mode is what makes draw produce real pixels.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream throws if target
        // does not exist.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("START: screen written to " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth first and stops at any view that is not VISIBLE, skipping its
     * whole subtree. Buttons and edit fields are TextViews, so their labels and contents print
     * too, while empty texts are left out.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("START:   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
