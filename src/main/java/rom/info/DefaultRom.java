/*
 * Fallback built when no RomFactory check matches; it names no store package.
 */
package rom.info;

public class DefaultRom extends GoogleRom {
    @Override
    public String getAppStorePackage() {
        return null;
    }
}
