/*
 * Takes the ROM version from the Nubia ROM id property when present and names the Nubia app store.
 */
package rom.info;

public class NubiaRom extends GoogleRom {
    public NubiaRom() {
        if (hasProperty("ro.build.rom.id")) {
            setRomVersion(getProperty("ro.build.rom.id"));
        }
    }

    @Override
    public String getAppStorePackage() {
        return "cn.nubia.neostore";
    }
}
