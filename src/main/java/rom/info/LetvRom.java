/*
 * Takes the ROM version from the Letv release property when set and reports no app store package.
 */
package rom.info;

public class LetvRom extends GoogleRom {
    public LetvRom() {
        if (hasProperty("ro.letv.release.version")) {
            setRomVersion(getProperty("ro.letv.release.version"));
        }
    }

    @Override
    public String getAppStorePackage() {
        return null;
    }
}
