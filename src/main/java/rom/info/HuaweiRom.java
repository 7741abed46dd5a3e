/*
 * Takes the ROM version from the EMUI build property when present and names Huawei's app market.
 * For the settings intent it prefers the `InstalledAppDetailsTop` activity inside the settings
 * app. `startSettingsForResult` launches the inherited `GoogleRom` app-details screen.
 */
package rom.info;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class HuaweiRom extends GoogleRom {

    public HuaweiRom() {
        if (hasProperty("ro.build.version.emui")) {
            setRomVersion(getProperty("ro.build.version.emui"));
        }
    }

    @Override
    public Intent getSettingsIntent(Context context) {
        Intent intent = new Intent();
        ComponentName componentName = ComponentName
                .unflattenFromString("com.android.settings/.applications.InstalledAppDetailsTop");
        intent.setComponent(componentName);
        // If no activity resolves the component, the standard app-details intent from `GoogleRom`
        // is used instead.
        if (!isIntentAvailable(context, intent)) {
            return super.getSettingsIntent(context);
        } else {
            return intent;
        }
    }

    @Override
    public String getAppStorePackage() {
        return "com.huawei.appmarket";
    }

    @Override
    public boolean startSettingsForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        ComponentName componentName = ComponentName
                .unflattenFromString("com.android.settings/.applications.InstalledAppDetailsTop");
        intent.setComponent(componentName);
        return super.startSettingsForResult(activity, requestCode);
    }
}
