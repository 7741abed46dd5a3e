/*
 * ROM variant with no store package that reads its ROM version from ro.yulong.version.release when
 * that property is present.
 */
package rom.info;

/**
 * 酷派。
 */

public class CoolpadRom extends GoogleRom {

    public CoolpadRom() {
        if (hasProperty("ro.yulong.version.release"))
            setRomVersion(getProperty("ro.yulong.version.release"));
    }

    @Override
    public String getAppStorePackage() {
        return null;
    }
}
