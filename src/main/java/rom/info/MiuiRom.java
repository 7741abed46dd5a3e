/*
 * Supports MIUI devices: it reads the ROM version from the incremental build property, detects
 * MIUI, and names Xiaomi's market. For permission settings it tries MIUI's permission editor
 * action, then two security-center activities, then `GoogleRom`'s app-details screen.
 * `getSettingsIntent` checks each candidate with `isIntentAvailable`, while
 * `startSettingsForResult` tries to launch each one and stops at the first success.
 */
package rom.info;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class MiuiRom extends GoogleRom {
    public MiuiRom() {
        if (hasProperty("ro.build.version.incremental")) {
            setRomVersion(getProperty("ro.build.version.incremental"));
        }
    }

    public static boolean isMiui() {
        // Static, so it can run before any ROM object exists. Any one of these holds: a MIUI
        // version property exists, the Google client id base is `"android-xiaomi"`, or the
        // manufacturer name contains "xiaomi" in any case.
        return hasProperty("ro.miui.ui.version.name") || hasProperty("ro.miui.ui.version.code")
                || (hasProperty("ro.com.google.clientidbase") && "android-xiaomi"
                        .equals(Rom.getProperty("ro.com.google.clientidbase"))) ||
                Build.MANUFACTURER.toLowerCase().contains("xiaomi");
    }

    @Override
    public Intent getSettingsIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (isIntentAvailable(context, intent)) {
            return intent;
        }
        ComponentName comp = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        // The same intent is reused, so this component target still carries the action, category
        // and package extra set above.
        intent.setComponent(comp);
        if (isIntentAvailable(context, intent)) {
            return intent;
        }
        comp = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.setComponent(comp);
        if (isIntentAvailable(context, intent)) {
            return intent;
        } else {
            // Falls back only after all three MIUI candidates fail to resolve.
            return super.getSettingsIntent(context);
        }
    }

    @Override
    public String getAppStorePackage() {
        return "com.xiaomi.market";
    }

    @Override
    public boolean startSettingsForResult(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("extra_pkgname", activity.getPackageName());
        // Returns as soon as one candidate launches; later candidates are tried only after a
        // failed start.
        if (startActivityForResultSafely(activity, intent, requestCode)) {
            return true;
        }
        ComponentName componentName = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
        intent.setComponent(componentName);
        if (startActivityForResultSafely(activity, intent, requestCode)) {
            return true;
        }
        componentName = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.setComponent(componentName);
        if (startActivityForResultSafely(activity, intent, requestCode)) {
            return true;
        }
        // After the three MIUI attempts, the standard app-details screen is the last option.
        return super.startSettingsForResult(activity, requestCode);
    }
}
