/*
 * Checks the service URL constants in GOWebServiceUtils: production hosts under normal loading,
 * preprod hosts when the goevent.production property is false at class-load time, and the argument
 * order of the format strings. The URLs are built once when the class initializes, so the preprod
 * case must load a second, independent copy of the class.
 */
package com.allevan.android.goevent.goframework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.net.URL;
import java.net.URLClassLoader;

public class GOWebServiceUtilsTest {

    @Test
    public void productionHostsByDefault() {
        assertEquals("https://api1.vendor.example/news/festival-2020/rss/lang-%d/%s/", GOWebServiceUtils.NEWS_BASE);
        assertEquals("https://api3.vendor.example/ratings/festival-2020/add/", GOWebServiceUtils.RATING_ADD_URL);
        assertTrue(GOWebServiceUtils.ALERT_PATH_GET_LIST.startsWith("https://cdn-api1.vendor.example/"));
        assertEquals("https://api2.vendor.example/alerts/android/register.php", GOWebServiceUtils.PUSH_API_REGISTER_PATH);
    }

    @Test
    public void preprodHostsWhenProductionIsOffBeforeLoading() throws Exception {
        // Locates the compiled classes so a separate loader can read the same bytecode.
        URL classes = GOWebServiceUtils.class.getProtectionDomain().getCodeSource().getLocation();
        // Must be set before loadClass, because the static initializer reads it only once.
        System.setProperty("goevent.production", "false");
        // Using the platform loader as parent keeps the already loaded class out of reach, so this
        // loader defines the class afresh and reruns its initializer.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {classes}, ClassLoader.getPlatformClassLoader())) {
            Class<?> urls = loader.loadClass(GOWebServiceUtils.class.getName());
            assertEquals("https://preprod-api1.vendor.example/news/festival-2020/rss/lang-%d/%s/", urls.getField("NEWS_BASE").get(null));
            assertEquals("https://preprod-api3.vendor.example/ratings/festival-2020/add/", urls.getField("RATING_ADD_URL").get(null));
            assertTrue(((String) urls.getField("ALERT_PATH_GET_LIST").get(null)).startsWith("https://preprod-api1.vendor.example/"));
            assertEquals("https://preprod-api2.vendor.example/alerts/android/register.php", urls.getField("PUSH_API_REGISTER_PATH").get(null));
        } finally {
            // Cleared even on failure so later tests in the same JVM see production defaults.
            System.clearProperty("goevent.production");
        }
    }

    @Test
    public void formatsFillInOrder() {
        assertTrue(String.format(GOWebServiceUtils.MAP_PATH_FILE_DATA_ZIP_FORMAT, 12).endsWith("/festival/2020/maps/map-12.zip"));
        assertTrue(String.format(GOWebServiceUtils.OTA_PATH_FILE_DATA_ZIP_FORMAT, 12).endsWith("/latest/data-v12.zip"));
        // Album id, language number and key fill the placeholders in that order.
        assertTrue(String.format(GOWebServiceUtils.PICTURE_PATH_GET_ALBUM_PICTURES, "a", 2, "k")
                .endsWith("/album-a/pictures/list/lang-2/k/"));
        assertTrue(String.format(GOWebServiceUtils.FF_FRIENDS_LIST, "u").endsWith("/friendfinder/festival-2020/user/u/friends/"));
    }
}
