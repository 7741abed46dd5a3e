package rom.info;

public class LgeRom extends GoogleRom {
    public LgeRom() {
        if (hasProperty("sys.lge.lgmdm_version")) {
            // Get the version name when Lge system
            setRomVersion(getProperty("sys.lge.lgmdm_version"));
        }
    }

    @Override
    public String getAppStorePackage() {
        // No store package is known here, so callers must handle null.
        return null;
    }
}
