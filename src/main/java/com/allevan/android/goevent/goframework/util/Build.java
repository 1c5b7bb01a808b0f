/*
 * Reads the build's server choices from Java system properties each time they are called.
 */
package com.allevan.android.goevent.goframework.util;

/**
 * The build's settings, read from Java system properties so that a run or a test can point the app
 * at other servers. Like the constants built from them, they are read when those classes load.
 */
public class Build {

    /**
     * -Dgoevent.production=false selects the preprod API hosts; production is the default.
     */
    public static boolean isServerProductionMode() {
        // parseBoolean treats only "true", in any case, as production, so -Dgoevent.production=yes
        // also selects preprod.
        return Boolean.parseBoolean(System.getProperty("goevent.production", "true"));
    }

    /**
     * The host that the OTA and map URLs start with, ending in "/", for example
     * -Dgoevent.otaHost=http://127.0.0.1:8000/ for the asset server stand-in.
     */
    public static String getOtaHost() {
        return System.getProperty("goevent.otaHost", "https://ota.vendor.example/");
    }
}
