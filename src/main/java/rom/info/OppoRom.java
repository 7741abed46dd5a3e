package rom.info;

public class OppoRom extends GoogleRom {
    public OppoRom() {
        // The version is set only when this property exists; otherwise it stays unchanged.
        if (hasProperty("ro.build.version.opporom")) {
            // Get the version name when Oppo system
            setRomVersion(getProperty("ro.build.version.opporom"));
        }
    }

    @Override
    public String getAppStorePackage() {
        return "com.oppo.market";
    }
}
