/*
 * Names the HMD Global app store package and inherits everything else from `GoogleRom`.
 */
package rom.info;

public class NokiaRom extends GoogleRom {
    @Override
    public String getAppStorePackage() {
        return "com.hmdglobal.appstore";
    }
}
