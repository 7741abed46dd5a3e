/*
 * ROM variant with no store package, so openMarket sends the market link to any store app.
 */
package rom.info;

/**
 * Htc手机。
 */

public class HtcRom extends GoogleRom {

    @Override
    public String getAppStorePackage() {
        return null;
    }
}
