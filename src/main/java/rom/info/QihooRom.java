/*
 * ROM variant that reads its version from ro.build.uiversion and names a fixed store for
 * openMarket; its setRomVersion keeps only the text after the first colon before the shared
 * parsing runs.
 */
package rom.info;

/**
 * 360 ROM。
 */

public class QihooRom extends GoogleRom {

    public QihooRom() {
        if (hasProperty("ro.build.uiversion"))
            setRomVersion(getProperty("ro.build.uiversion"));
    }

    @Override
    public String getAppStorePackage() {
        return "com.qihoo.appstore";
    }

    @Override
    public void setRomVersion(String romVersion) {
        // 去掉第一个冒号及其前面的部分。
        if (romVersion != null) {
            int index = romVersion.indexOf(":");
            // For example, "Abc:V3.0" becomes "V3.0", giving code 3.
            if (index != -1)
                romVersion = romVersion.substring(index + 1);
        }
        super.setRomVersion(romVersion);
    }
}
