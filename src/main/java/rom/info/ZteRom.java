/*
 * ROM variant reading its version from ro.build.MiFavor_version when present and naming a fixed
 * store for openMarket.
 */
package rom.info;

/**
 * 中兴。
 */

public class ZteRom extends GoogleRom {

    public ZteRom() {
        if (hasProperty("ro.build.MiFavor_version"))
            setRomVersion(getProperty("ro.build.MiFavor_version"));
    }

    @Override
    public String getAppStorePackage() {
        return "zte.com.market";
    }
}
