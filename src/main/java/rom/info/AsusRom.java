package rom.info;

public class AsusRom extends GoogleRom {
    public AsusRom() {
        // The version is set only when this property exists; otherwise it stays unchanged.
        if (hasProperty("ro.build.asus.version")) {
            // Get the version name when Asus system
            setRomVersion(getProperty("ro.build.asus.version"));
        }
    }

    @Override
    public String getAppStorePackage() {
        return "com.wandoujia.phoenix2.asus";
    }
}
