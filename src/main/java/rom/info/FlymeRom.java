package rom.info;

public class FlymeRom extends GoogleRom {
    public FlymeRom() {
        // The version is set only when this property exists; otherwise it stays unchanged.
        if (hasProperty("ro.build.display.id")) {
            // Get the version name when Flyme system
            setRomVersion(getProperty("ro.build.display.id"));
        }
    }

    @Override
    public String getAppStorePackage() {
        return "com.meizu.mstore";
    }
}
