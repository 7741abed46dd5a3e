/*
 * Describes the device's ROM: the constructor fills the device name and Android version from
 * vendor properties or Build, and subclasses add a ROM version through setRomVersion and name
 * their app store. RomFactory, on first use, loads the output of the getprop command into one
 * shared Properties that the static hasProperty and getProperty read. It then walks an ordered
 * chain of checks to build exactly one Rom subclass. openMarket and startActivityForResultSafely
 * launch the store or a settings screen and report failure as false rather than throwing.
 */
package rom.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <h1>ROM机型信息。</h1>
 */
public abstract class Rom {

    /**
     * Raw ROM version text as given to setRomVersion; null until that method receives a non-empty
     * value.
     */
    public String romVersionName;
    /**
     * Leading number of the first digit-and-dot run in romVersionName, e.g. 3 for "V3.0.1"; stays
     * 0 when there is no such run or it fails to parse.
     */
    public int romVersionCode;
    /**
     * Display name of the device, built in the constructor from manufacturer and model.
     */
    public String romName;
    public String versionName;
    public int versionCode;

    /**
     * 获取ROM的信息。
     */
    public Rom() {
        // Vendor properties are used only when both are non-empty; otherwise both come from Build,
        // so manufacturer and model never mix sources.
        String manufacturer = getProperty("ro.product.vendor.manufacturer");
        String model = getProperty("ro.product.vendor.model");
        if (TextUtils.isEmpty(manufacturer) || TextUtils.isEmpty(model)) {
            manufacturer = Build.MANUFACTURER;
            model = Build.MODEL;
        }

        // Avoids repeating the maker: manufacturer "Abc" with model "Abc X1" gives "Abc X1", and
        // model "X1" gives "Abc X1" too; the prefix test is case-sensitive, so model "ABC X1"
        // gives "Abc ABC X1".
        if (model != null && model.trim().length() != 0 && manufacturer != null
                && manufacturer.trim().length() != 0 && model.startsWith(manufacturer)) {
            romName = model;
        } else {
            romName = manufacturer + " " + model;
        }

        // Android release string and API level of the running system, kept apart from the ROM
        // version fields.
        versionName = Build.VERSION.RELEASE;
        versionCode = Build.VERSION.SDK_INT;
    }

    /**
     * 跳转到应用商店的包名。
     */
    public abstract String getAppStorePackage();

    /**
     * Whether there are props.
     */
    public static boolean hasProperty(String propName) {
        // getprop prints lines like "[ro.x]: [1.0]"; Properties.load treats the colon as the
        // separator, so each key keeps its brackets and must be looked up in that form.
        return RomFactory.props != null && RomFactory.props.containsKey("[" + propName + "]");
    }

    /**
     * get props.
     */
    public static String getProperty(String propName) {
        if (RomFactory.props != null) {
            // The stored value still carries its brackets, e.g. "[1.0]", and every bracket in it
            // is removed; a missing key gives null, while an empty bracketed value "[]" gives an
            // empty string.
            String val = RomFactory.props.getProperty("[" + propName + "]");
            if (!TextUtils.isEmpty(val))
                return val.replace("[", "").replace("]", "");
        }
        return null;
    }

    /**
     * 设置ROM版本，请根据不同的厂商自己设置定义好的名字。
     */
    public void setRomVersion(String romVersion) {
        // Null or empty input is ignored, leaving both version fields as they were.
        if (!TextUtils.isEmpty(romVersion)) {
            romVersionName = romVersion;
            // Takes the first run of digits and dots: "V3.0.1 beta" yields group "3.0.1", split
            // into "3", "0", "1", so romVersionCode becomes 3.
            Pattern pattern = Pattern.compile("([\\d.]+)[^\\d]*");
            Matcher matcher = pattern.matcher(romVersion);
            if (matcher.find()) {
                try {
                    String version = matcher.group(1);
                    if (version != null) {
                        String[] versionArray = version.split("\\.");
                        // A run starting with a dot, such as ".5", splits to an empty first part
                        // and parseInt throws; a number beyond int range throws too; either way
                        // the exception is swallowed and romVersionCode keeps its old value.
                        romVersionCode = Integer.parseInt(versionArray[0]);
                        if (versionArray.length > 1)
                            Integer.parseInt(versionArray[1]);
                    }
                } catch (Exception ignored) {
                    // ignored.
                }
            }
        }
    }

    /**
     * 打开应用市场的详情页，优先使用指定的或本ROM的应用商店。
     */
    public boolean openMarket(Context context, String pkgName, String particularPkgName) {
        // Created outside the try so the fallback in the catch can reuse and relaunch the same
        // intent.
        Intent intent = new Intent();
        try {
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK lets a Context that is not an Activity start the store screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + pkgName));
            // A blank particularPkgName means the ROM's own store is tried, but only if it is
            // installed; a given one is used as is.
            if (particularPkgName == null || particularPkgName.trim().isEmpty()) {
                particularPkgName = getAppStorePackage();

                boolean hasMarket = false;
                // A null or blank store package from getAppStorePackage skips the scan, leaving
                // the intent open to any market app.
                if (particularPkgName != null && particularPkgName.trim().length() != 0) {
                    PackageManager pm = context.getPackageManager();
                    List<PackageInfo> installList = null;
                    if (pm != null) {
                        installList = pm.getInstalledPackages(PackageManager.GET_ACTIVITIES);
                    }

                    // The store counts as present only if some installed package name equals it
                    // exactly; a null PackageManager or an empty list leaves hasMarket false.
                    if (installList != null && !installList.isEmpty()) {
                        Iterator<PackageInfo> it = installList.iterator();
                        while (it.hasNext()) {
                            String pkg = it.next().packageName;
                            if (particularPkgName.equals(pkg)) {
                                hasMarket = true;
                                break;
                            }
                        }
                    }
                }
                if (hasMarket) {
                    intent.setPackage(particularPkgName);
                }
            } else {
                // An explicitly named store is applied without checking that it is installed; if
                // nothing resolves, startActivity throws and the catch retries without a package.
                intent.setPackage(particularPkgName);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            // The same intent is started again without its store package, so any market opens it.
            try {
                intent.setPackage(null);
                // Action, flags and data are set again so the retry does not depend on how far the
                // first attempt got.
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("market://details?id=" + pkgName));
                context.startActivity(intent);
                return true;
            } catch (Exception e1) {
                // Returns false only when both the targeted and the open launch have failed.
                return false;
            }
        }
    }

    /**
     * 判断Intent是否有效。
     */
    public final boolean isIntentAvailable(Context context, Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, which is what
        // startActivity matches for an implicit intent, so an empty list means the launch would
        // fail.
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return !resolveInfo.isEmpty();
    }

    /**
     * 开始跳转到ROM的系统级的设置界面。
     */
    public abstract boolean startSettingsForResult(Activity activity, int requestCode);

    /**
     * 获取跳转到ROM管理界面的Intent。
     */
    public abstract Intent getSettingsIntent(Context context);

    /**
     * 开始尝试跳到ROM的管理界面。
     */
    public final boolean startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        // Nothing is started when no activity resolves, and false is returned without an
        // exception.
        if (isIntentAvailable(activity, intent)) {
            try {
                activity.startActivityForResult(intent, requestCode);
                return true;
            } catch (Exception e) {
                // Errors from the launch itself, such as a SecurityException, are logged under tag
                // "ROM" and turned into false.
                Log.e("ROM", "start activity failed: " + e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * ROM特征匹配的工程。
     */
    public static class RomFactory {

        /**
         * props holds the whole getprop listing and backs hasProperty and getProperty; rom is the
         * single detected instance, fixed for the life of the process.
         */
        public static final Properties props;
        public static final Rom rom;

        static {
            // props is assigned before any Rom is built, because the Rom constructor, run for
            // every subclass, reads it through getProperty.
            props = new Properties();
            try {
                // Runs once, on first access to RomFactory, by executing the getprop command and
                // loading its standard output.
                java.lang.Process process = Runtime.getRuntime().exec("getprop");
                props.load(process.getInputStream());
                // The process is destroyed only after load has read its output to the end.
                process.destroy();
            } catch (IOException e) {
                // Thrown inside the static initializer, this surfaces as
                // ExceptionInInitializerError, and later uses of RomFactory then fail with
                // NoClassDefFoundError.
                throw new RuntimeException("load build.prop failed", e);
            }
            // First match wins, so order matters: a device whose ro.com.google.clientidbase is
            // "android-zte" satisfies isNubia before isZTE is reached and becomes a NubiaRom, and
            // most checks end with a manufacturer substring test that can claim a device before
            // later checks run.
            if (isEMUI()) {
                rom = new HuaweiRom();
            } else if (MiuiRom.isMiui()) {
                rom = new MiuiRom();
            } else if (isOPPO()) {
                rom = new OppoRom();
            } else if (isVIVO()) {
                rom = new VivoRom();
            } else if (is360Rom()) {
                rom = new QihooRom();
            } else if (isSamsung()) {
                rom = new SamsungRom();
            } else if (isFlyme()) {
                rom = new FlymeRom();
            } else if (isOneplus()) {
                rom = new OneplusRom();
            } else if (isNubia()) {
                rom = new NubiaRom();
            } else if (isZTE()) {
                rom = new ZteRom();
            } else if (isGIONEE()) {
                rom = new GioneeRom();
            } else if (isLETV()) {
                rom = new LetvRom();
            } else if (isLenovo()) {
                rom = new LenovoRom();
            } else if (isLGE()) {
                rom = new LgeRom();
            } else if (isHTC()) {
                rom = new HtcRom();
            } else if (isSony()) {
                rom = new SonyRom();
            } else if (isCOOLPAD()) {
                rom = new CoolpadRom();
            } else if (isSmartisan()) {
                rom = new SmartisanRom();
            } else if (isASUS()) {
                rom = new AsusRom();
            } else if (isBlackberry()) {
                rom = new BlackberryRom();
            } else if (isSharp()) {
                rom = new SharpRom();
            } else if (isNokia()) {
                rom = new NokiaRom();
            } else if (isGoogle()) {
                rom = new GoogleRom();
            } else {
                // Reached only when every check above fails.
                rom = new DefaultRom();
            }
        }


        /**
         * Any one of three vendor properties or the lower-cased manufacturer substring test is
         * enough.
         */
        private static boolean isEMUI() {
            return hasProperty("ro.build.version.emui") || hasProperty("ro.build.hw_emui_api_level")
                    || hasProperty("ro.confg.hw_systemversion")
                    || Build.MANUFACTURER.toLowerCase().contains("huawei");
        }

        /**
         * Checked in stages: vendor properties and the Google client id first, then a base OS
         * property containing "OPPO" in that exact case, then the lower-cased manufacturer.
         */
        private static boolean isOPPO() {
            boolean result = hasProperty("ro.build.version.opporom") || hasProperty("ro.oppo.version")
                    || hasProperty("ro.oppo.theme.version")
                    || (hasProperty("ro.com.google.clientidbase") &&
                    "android-oppo".equals(getProperty("ro.com.google.clientidbase")));       // 判断 Google Play 渠道。

            if (!result && hasProperty("ro.build.version.base_os")) {
                String version = getProperty("ro.build.version.base_os");
                result = (version != null) && version.contains("OPPO");
            }

            if (!result) result = Build.MANUFACTURER.toLowerCase().contains("oppo");
            return result;
        }

        private static boolean isVIVO() {
            return hasProperty("ro.vivo.os.name") || hasProperty("ro.vivo.os.version")
                    || hasProperty("ro.vivo.os.build.display.id") || hasProperty("ro.vivo.board.version")
                    || hasProperty("ro.vivo.rom.version") ||
                    (hasProperty("ro.com.google.clientidbase") &&
                            "android-vivo".equals(getProperty("ro.com.google.clientidbase")))
                    || Build.MANUFACTURER.toLowerCase().contains("vivo");
        }

        /**
         * Any device exposing ro.build.uiversion is taken, whatever its manufacturer, as long as
         * no earlier check matched.
         */
        private static boolean is360Rom() {
            return hasProperty("ro.build.uiversion") || Build.MANUFACTURER.toLowerCase().contains("360");
        }

        private static boolean isSamsung() {
            return (hasProperty("ro.com.google.clientidbase") && (
                    "android-samsung".equals(getProperty("ro.com.google.clientidbase")) ||
                            "android-samsung-ss".equals(getProperty("ro.com.google.clientidbase"))
            )) || Build.MANUFACTURER.toLowerCase().contains("samsung");
        }

        /**
         * The display id test is case-sensitive and needs "Flyme", while the manufacturer fallback
         * lower-cases first.
         */
        private static boolean isFlyme() {
            boolean result = hasProperty("ro.flyme.published") || hasProperty("ro.meizu.setupwizard.flyme");
            if (!result && hasProperty("ro.build.display.id")) {
                String version = getProperty("ro.build.display.id");
                result = (version != null) && version.contains("Flyme");
            }
            if (!result) result = Build.MANUFACTURER.toLowerCase().contains("meizu");
            return result;
        }

        /**
         * Matches on either property, or on a manufacturer equal to "oneplus" after lower-casing,
         * not merely containing it.
         */
        private static boolean isOneplus() {
            return hasProperty("ro.rom.version") || hasProperty("ro.build.soft.version") || "oneplus"
                    .equals(Build.MANUFACTURER.toLowerCase());
        }

        /**
         * Shares the "android-zte" client id test with isZTE; since this check runs first, isZTE
         * never classifies a device through that test.
         */
        private static boolean isNubia() {
            return hasProperty("ro.build.nubia.rom.code") || hasProperty("ro.build.nubia.rom.name") ||
                    (hasProperty("ro.com.google.clientidbase") && "android-zte"
                            .equals(getProperty("ro.com.google.clientidbase"))) ||
                    Build.MANUFACTURER.toLowerCase().contains("nubia");
        }

        private static boolean isZTE() {
            return hasProperty("ro.build.MiFavor_version") ||
                    (hasProperty("ro.com.google.clientidbase") &&
                            "android-zte".equals(getProperty("ro.com.google.clientidbase")))
                    || Build.MANUFACTURER.toLowerCase().contains("zte");
        }

        /**
         * The display id must contain lower-case "amigo"; its case is not normalised.
         */
        private static boolean isGIONEE() {
            boolean result = hasProperty("ro.gn.gnromvernumber")
                    || hasProperty("ro.gn.amigo.systemui.support")
                    || (hasProperty("ro.com.google.clientidbase") &&
                    "android-gionee".equals(getProperty("ro.com.google.clientidbase")));        // 判断 Google Play 渠道。

            if (!result && hasProperty("ro.build.display.id")) {
                String version = getProperty("ro.build.display.id");
                result = (version != null) && version.contains("amigo");
            }

            if (!result) result = Build.MANUFACTURER.toLowerCase().contains("gionee");

            return result;
        }

        private static boolean isLETV() {
            boolean result = hasProperty("ro.letv.release.version")
                    || hasProperty("ro.letv.release.version_date")
                    || hasProperty("ro.product.letv_name")
                    || hasProperty("ro.product.letv_model");

            if (!result) result = Build.MANUFACTURER.toLowerCase().contains("letv");

            return result;
        }

        /**
         * Unlike most checks, this one also inspects Build.DISPLAY, lower-cased, for "vibeui".
         */
        private static boolean isLenovo() {
            boolean result = hasProperty("ro.lenovo.device") || hasProperty("ro.lenovo.platform") ||
                    hasProperty("ro.lenovo.adb") || Build.DISPLAY.toLowerCase().contains("vibeui") ||
                    (hasProperty("ro.com.google.clientidbase") &&
                            "android-lenovo".equals(getProperty("ro.com.google.clientidbase")));    // 判断 Google Play 渠道。

            if (!result) result = Build.MANUFACTURER.toLowerCase().contains("lenovo");

            return result;
        }


        private static boolean isLGE() {
            boolean result = hasProperty("sys.lge.lgmdm_version")
                    || hasProperty("ro.lge.lguiversion")
                    || hasProperty("ro.lge.swversion")
                    || hasProperty("ro.lge.swversion_short")
                    || hasProperty("ro.lge.factoryversion")
                    || (hasProperty("ro.com.google.clientidbase") &&
                    "android-om-lge".equals(getProperty("ro.com.google.clientidbase")));       // 判断 Google Play 渠道。

            if (!result)
                result = Build.MANUFACTURER.toLowerCase().contains("lge");
            return result;
        }

        private static boolean isHTC() {
            boolean result = hasProperty("ro.build.sense.version") ||
                    hasProperty("htc.build.stage") || hasProperty("ro.htc.bluetooth.sap") ||
                    (hasProperty("ro.com.google.clientidbase") &&
                            "android-htc-rev".equals(getProperty("ro.com.google.clientidbase")));

            if (!result) result = Build.MANUFACTURER.toLowerCase().contains("htc");
            return result;
        }

        private static boolean isSony() {
            boolean result = hasProperty("ro.sony.irremote.protocol_type") ||
                    hasProperty("ro.sony.fota.encrypteddata") ||
                    (hasProperty("ro.com.google.clientidbase") &&
                            "android-sonyericsson".equals(getProperty("ro.com.google.clientidbase")));

            if (!result) result = Build.MANUFACTURER.toLowerCase().contains("sony");
            return result;
        }

        private static boolean isCOOLPAD() {
            boolean result = hasProperty("ro.yulong.version.release") ||
                    hasProperty("ro.yulong.version.tag") ||
                    (hasProperty("ro.com.google.clientidbase") &&
                            "android-coolpad".equals(getProperty("ro.com.google.clientidbase")));

            if (!result)
                result = Build.MANUFACTURER.toLowerCase().contains("coolpad");

            return result;
        }

        /**
         * The manufacturer must equal "smartisan" exactly after lower-casing.
         */
        private static boolean isSmartisan() {
            return hasProperty("ro.smartisan.version") || ("smartisan")
                    .equals(Build.MANUFACTURER.toLowerCase());
        }

        private static boolean isASUS() {
            boolean result = hasProperty("ro.build.asus.version") ||
                    hasProperty("ro.asus.ui") ||
                    hasProperty("ro.asus.browser.uap");

            if (!result) result = Build.MANUFACTURER.toLowerCase().contains("asus");
            return result;
        }

        private static boolean isBlackberry() {
            boolean result = (hasProperty("ro.com.google.clientidbase") && "android-alcatel"
                    .equals(getProperty("ro.com.google.clientidbase")));
            if (!result) result = Build.MANUFACTURER.toLowerCase().contains("blackberry");
            return result;
        }


        private static boolean isSharp() {
            return Build.MANUFACTURER.toLowerCase().contains("sharp");
        }


        /**
         * Uses Build.BRAND rather than the manufacturer.
         */
        private static boolean isNokia() {
            return Build.BRAND.toLowerCase().contains("nokia");
        }

        /**
         * Last named check before the DefaultRom fallback.
         */
        private static boolean isGoogle() {
            boolean result = (hasProperty("ro.com.google.clientidbase") && "android-google"
                    .equals(getProperty("ro.com.google.clientidbase")));
            if (!result) result = Build.MANUFACTURER.toLowerCase().contains("google");
            return result;
        }

    }

    @Override
    public String toString() {
        // Summarises the public fields; null fields print as "null".
        return "Rom{" +
                "name=" + romName +
                ", romVersionName=" + romVersionName +
                ", romVersionCode=" + romVersionCode +
                ", versionName=" + versionName +
                ", versionCode=" + versionCode +
                '}';
    }
}
