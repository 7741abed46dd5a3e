/*
 * ROM variant reading its version from ro.smartisan.version when present and naming a fixed store
 * package for openMarket.
 */
package rom.info;

/**
 * Smartisan OS。
 */

public class SmartisanRom extends GoogleRom {

    public SmartisanRom() {
        if (hasProperty("ro.smartisan.version"))
            setRomVersion(getProperty("ro.smartisan.version"));
    }

    @Override
    public String getAppStorePackage() {
        return "com.smartisanos.appstore";
    }
}
