/*
 * ROM variant with no store package, so openMarket falls back to any market app.
 */
package rom.info;

/**
 * Sony 手机。
 */
public class SonyRom extends GoogleRom {

    @Override
    public String getAppStorePackage() {
        return null;
    }
}
