/*
 * Default ROM behaviour: it opens the system app-details settings page for the calling package and
 * names the Play Store package. `getSettingsIntent` only builds the intent, while
 * `startSettingsForResult` launches it through `startActivityForResultSafely` and returns that
 * call's success flag.
 */
package rom.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class GoogleRom extends Rom {

    @Override
    public Intent getSettingsIntent(Context context) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        String packageName = context.getPackageName();
        // The `package:` URI selects which app's details page the settings screen shows.
        intent.setData(Uri.parse("package:" + packageName));
        return intent;
    }

    @Override
    public String getAppStorePackage() {
        return "com.android.vending";
    }

    @Override
    public boolean startSettingsForResult(Activity activity, int requestCode) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        String packageName = activity.getPackageName();
        intent.setData(Uri.parse("package:" + packageName));
        return startActivityForResultSafely(activity, intent, requestCode);
    }
}
