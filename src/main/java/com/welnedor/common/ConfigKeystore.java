/*
 * Loads the native library when the class initializes and exposes three native string getters plus
 * a native clear.
 */
package com.welnedor.common;

public class ConfigKeystore {

    static {
        System.loadLibrary("configKeystore");
    }

    public native String getSignKey();

    public native String getAESKey();

    public native String getAESIv();

    public native void clear();
}
