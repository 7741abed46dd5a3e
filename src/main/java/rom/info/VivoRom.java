package rom.info;

public class VivoRom extends GoogleRom {
    public VivoRom() {
        // The version is set only when this property exists; otherwise it stays unchanged.
        if (hasProperty("ro.vivo.os.version")) {
            // Get the version name when Vivo system
            setRomVersion(getProperty("ro.vivo.os.version"));
        }
    }

    @Override
    public String getAppStorePackage() {
        return "com.bbk.appstore";
    }
}
