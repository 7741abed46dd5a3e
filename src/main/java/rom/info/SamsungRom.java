/*
 * ROM variant whose fixed store package lets openMarket target that store when it is installed.
 */
package rom.info;

/**
 * 三星/Google Play版本。
 */

public class SamsungRom extends GoogleRom {

    @Override
    public String getAppStorePackage() {
        return "com.sec.android.app.samsungapps";
    }
}
