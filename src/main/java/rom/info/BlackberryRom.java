/*
 * Reports no app store package; everything else is inherited from `GoogleRom`.
 */
package rom.info;

public class BlackberryRom extends GoogleRom {

    @Override
    public String getAppStorePackage() {
        return null;
    }
}
