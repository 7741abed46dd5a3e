package rom.info;

public class OneplusRom extends GoogleRom {
    public OneplusRom() {
        if (hasProperty("ro.rom.version")) {
            // Get the version name when Oneplus system
            setRomVersion(getProperty("ro.rom.version"));
        }
    }

    @Override
    public String getAppStorePackage() {
        // Returns the same store package as OppoRom.
        return "com.oppo.market";
    }
}
