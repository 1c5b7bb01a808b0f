/*
 * Checks map syncing end to end against the asset server. Maps listed in the installed OTA data
 * are downloaded, unpacked into the maps folder and recorded as installed. Maps that fail to
 * download or unpack stay due without blocking the others. Services run synchronously through
 * runStartedServices, and the server is emptied before each test.
 */
package com.allevan.android.goevent.goframework.map;

import static com.allevan.android.goevent.AssetServer.serve;
import static com.allevan.android.goevent.AssetServer.zip;
import static com.allevan.android.goevent.GoeventStart.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.allevan.android.goevent.AssetServer;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MapSyncingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AssetServer.start();
    }

    private static void serveMap(int id, byte[] zip) {
        // Registers the zip under the map URL for this id, so each map can be served or left out
        // on its own.
        serve(String.format(GOWebServiceUtils.MAP_PATH_FILE_DATA_ZIP_FORMAT, id), zip);
    }

    @Test
    public void otaUpdateSyncsTheListedMaps() throws Exception {
        serve(GOWebServiceUtils.OTA_PATH_FILE_VERSION, "83".getBytes(StandardCharsets.UTF_8));
        serve(GOWebServiceUtils.OTA_PATH_FILE_SCHEDULE_ZIP, zip("s.sqlite", "db"));
        // The data zip for version 83 carries maps.json listing map 12 at version 2 and map 13 at
        // version 1, both ahead of nothing installed.
        serve(String.format(GOWebServiceUtils.OTA_PATH_FILE_DATA_ZIP_FORMAT, 83),
                zip("maps.json", "[{\"id\": 12, \"version\": 2}, {\"id\": 13, \"version\": 1}]"));
        // map12/tiles/ with empty content is a directory entry, which must unpack alongside the
        // plain files.
        serveMap(12, zip("map12/thumbnail.png", "t", "map12/tiles/", "", "map12/tiles/0.png", "tile"));
        serveMap(13, zip("map13/info.json", "{}"));
        // A file already in map 12's installed folder must be gone afterwards, so the sync does
        // not merge the new map with old files.
        File older = new File(GOFileUtils.getMapPathToApply(app), "map12/old.png");
        older.getParentFile().mkdirs();
        assertTrue(older.createNewFile());

        // The second sync, started when the OTA update finished, finds nothing left to fetch.
        assertEquals(Arrays.asList("GOUpdateService", "MapSyncingService", "MapSyncingService"), runStartedServices());

        File maps = new File(GOFileUtils.getMapPathToApply(app));
        assertEquals("tile", new String(Files.readAllBytes(new File(maps, "map12/tiles/0.png").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(maps, "map12/thumbnail.png").exists());
        assertTrue(new File(maps, "map13/info.json").exists());
        assertFalse(older.exists());
        // The temporary map folder is left empty, not deleted.
        assertEquals(0, new File(GOFileUtils.getTempMapPath(app)).list().length);
        // Each map zip is fetched exactly once, so the second sync makes no map request.
        assertEquals(2, AssetServer.REQUESTS.stream().filter(request -> request.contains("/maps/")).count());
        Map<String, ?> installed = app.getSharedPreferences("maps", Context.MODE_PRIVATE).getAll();
        // Installed versions reach the maps preferences file as ints.
        assertEquals(2, installed.get("12"));
        assertEquals(1, installed.get("13"));
    }

    @Test
    public void failedMapsAreFetchedAgainAndTheOthersApplied() throws Exception {
        File data = new File(GOFileUtils.getDataPath(app), "maps.json");
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), "[{\"id\": 12, \"version\": 1}, {\"id\": 13, \"version\": 1}, {\"id\": 14, \"version\": 1}]"
                .getBytes(StandardCharsets.UTF_8));
        serveMap(12, zip("map12/info.json", "{}"));
        // An entry escaping to the parent folder checks that nothing is written outside and that
        // map 13 stays due.
        serveMap(13, zip("map13/a.png", "a", "../outside.png", "x"));
        // The server lacks map 14.

        shadowOf(app).clearStartedServices();
        // With the app-start intents dropped, reloading maps.json through update(true) queues
        // exactly one sync.
        GOMapManager.from(app).update(true);
        assertEquals(Arrays.asList("MapSyncingService"), runStartedServices());

        assertTrue(new File(GOFileUtils.getMapPathToApply(app), "map12/info.json").exists());
        assertFalse(new File(app.getFilesDir(), "outside.png").exists());
        // Both failed maps remain listed as behind their installed versions.
        assertTrue(GOMapManager.from(app).getMapsIdsToUpdate().containsAll(Arrays.asList(13, 14)));
    }
}
