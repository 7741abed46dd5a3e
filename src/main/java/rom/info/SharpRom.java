/*
 * ROM variant naming no store, so openMarket leaves the market link open to any store app.
 */
package rom.info;

/**
 * Sharp 手机。
 */

public class SharpRom extends GoogleRom {

    @Override
    public String getAppStorePackage() {
        return null;
    }
}
