package com.solvavan.superrecorder;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.config.RemoteConfigManager;

/**
 * The application object. Android creates it from the manifest before any activity or service;
 * the statics give the rest of the app its context.
 */
public class App extends Application {
    public static App instance;
    public static Context context;
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // The statics are set first. Then defaults are set before the fetch, so values exist
        // before any fetch completes.
        instance = this;
        context = this;
        appContext = this;
        RemoteConfigManager.instance.initDefaults();
        RemoteConfigManager.instance.fetch();
    }

    /**
     * Sets the statics when a component runs before the application was set up.
     */
    public static void init(Context ctx) {
        if (instance == null) {
            // Throws ClassCastException if the application object is not an App.
            instance = (App) ctx.getApplicationContext();
            context = instance;
            appContext = instance;
        }
    }

    /**
     * This build is the one distributed through Google Play, outside the domestic market.
     */
    public boolean isOverseas() {
        return true;
    }

    /**
     * True when the Google Play store is installed on the device.
     */
    public boolean isGooglePlay() {
        try {
            // Any installed package by this name counts; NameNotFoundException means it is absent.
            getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getChannel() {
        // Depends only on the store being installed, not on where the app came from.
        return isGooglePlay() ? "google_play" : "default";
    }

    /**
     * The version code of the installed package.
     */
    public int getAppId() {
        PackageInfo info = getPackageInfo();
        // 0 when the package info is not found.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The version name of the installed package.
     */
    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        // An empty name when the package info is not found.
        return info == null ? "" : info.versionName;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
