/*
 * Takes the ROM version from `Build.DISPLAY` when it mentions vibeui, otherwise from the
 * incremental build property. The overridden `setRomVersion` trims either value to its VIBEUI
 * version token when one is found.
 */
package rom.info;

import android.os.Build;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LenovoRom extends GoogleRom {
    public LenovoRom() {
        if (Build.DISPLAY.toLowerCase().contains("vibeui")) {
            setRomVersion(Build.DISPLAY);
        }
        // Set only if the vibeui branch did not already store a version.
        if (romVersionName == null) {
            setRomVersion(getProperty("ro.build.version.incremental"));
        }
    }

    @Override
    public String getAppStorePackage() {
        return "com.lenovo.leos.appstore";
    }

    @Override
    public void setRomVersion(String version) {
        // Example: a value containing `"VIBEUI_V2.5_1627"` yields group 1 `"V2.5"`. Values without
        // the token are stored unchanged.
        Pattern p = Pattern.compile("VIBEUI_([V|v](\\d\\.?)+)");
        Matcher m = p.matcher(version);
        if (m.find()) {
            // Get the version name when Lenovo system
            super.setRomVersion(m.group(1));
        } else {
            super.setRomVersion(version);
        }
    }
}
