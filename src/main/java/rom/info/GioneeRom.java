package rom.info;

public class GioneeRom extends GoogleRom {
    public GioneeRom() {
        // The version is set only when this property exists; otherwise it stays unchanged.
        if (hasProperty("ro.build.display.id")) {
            // Get the version name when Gionee system
            setRomVersion(getProperty("ro.build.display.id"));
        }
    }

    @Override
    public String getAppStorePackage() {
        return "com.gionee.aora.market";
    }
}
