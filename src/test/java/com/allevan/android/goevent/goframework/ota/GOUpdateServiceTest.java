/*
 * Checks the OTA service against the asset server: what it installs, which local broadcasts it
 * sends and in what order, and how the update manager's state ends. It also checks how failures
 * are ranked, depending on whether a version was stored before. A receiver registered before each
 * test records each OTA broadcast as "finished" or as "type" followed by the OTA type.
 */
package com.allevan.android.goevent.goframework.ota;

import static com.allevan.android.goevent.AssetServer.serve;
import static com.allevan.android.goevent.AssetServer.zip;
import static com.allevan.android.goevent.GoeventStart.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevan.android.goevent.AssetServer;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GOUpdateServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AssetServer.start();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast carrying the finished flag is recorded as finished; any other as its
                // OTA type, or -1 when that extra is missing.
                broadcasts.add(intent.getBooleanExtra("com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED", false)
                        ? "finished" : "type " + intent.getIntExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", -1));
            }
        }, new IntentFilter("com.allevan.android.goevent.gcframework.action.OTA"));
    }

    @Test
    public void appInstallsTheServedVersionThenIsUpToDate() throws Exception {
        // Version 83 with a trailing newline is newer than anything stored, so both the schedule
        // zip and the images zip are fetched.
        serve(GOWebServiceUtils.OTA_PATH_FILE_VERSION, "83\n".getBytes(StandardCharsets.UTF_8));
        // The readme entry comes first, so the task must skip ahead to the .sqlite entry.
        serve(GOWebServiceUtils.OTA_PATH_FILE_SCHEDULE_ZIP, zip("readme.txt", "", "festival.sqlite", "db 83"));
        serve(String.format(GOWebServiceUtils.OTA_PATH_FILE_DATA_ZIP_FORMAT, 83), zip("images/a.png", "png"));
        // An older schedule database, which installing 83 must delete.
        File older = app.getDatabasePath("schedule_82.sqlite");
        older.getParentFile().mkdirs();
        assertTrue(older.createNewFile());

        assertEquals(Arrays.asList("GOUpdateService"), runStartedServices());

        File database = app.getDatabasePath("schedule_83.sqlite");
        assertEquals("db 83", new String(Files.readAllBytes(database.toPath()), StandardCharsets.UTF_8));
        assertFalse(older.exists());
        assertTrue(new File(GOFileUtils.getDataPath(app), "images/a.png").exists());
        assertEquals(83, GOUpdateService.getCurrentDatabaseVersion(app));
        assertEquals(83, GOUpdateService.getCurrentImagesVersion(app));
        // One broadcast for each task that installed data, schedule before images, then the
        // finished one.
        assertEquals(Arrays.asList("type " + GOAbstractUpdaterTask.OTA_TYPE_SCHEDULE,
                "type " + GOAbstractUpdaterTask.OTA_TYPE_IMAGES, "finished"), broadcasts);
        assertEquals(GOUpdateManager.State.FINISHED, GOUpdateManager.from(app).getState());

        // A later start runs again, and finds the served version installed.
        AssetServer.REQUESTS.clear();
        GOUpdateManager.from(app).start();
        assertEquals(Arrays.asList("GOUpdateService"), runStartedServices());
        // Every request in the second run is a version check, since both tasks find 83 stored and
        // return before fetching a zip.
        for (String request : AssetServer.REQUESTS) {
            assertTrue(request, request.endsWith("/version"));
        }
        assertTrue(database.exists());
    }

    @Test
    public void failureIsFatalOnlyWithoutAnyStoredVersion() throws Exception {
        // Nothing is served.
        runStartedServices();
        // With nothing stored and nothing served, the run ends in ERROR after a single request and
        // sends no broadcast at all.
        assertEquals(GOUpdateManager.State.ERROR, GOUpdateManager.from(app).getState());
        assertEquals(Arrays.asList(), broadcasts);
        assertEquals(1, AssetServer.REQUESTS.size());

        // Storing the bundle versions, 82 as read back below, turns the same failures into
        // non-fatal ones.
        GOUpdateService.initialiseDatabaseVersionToBundleVersion(app);
        GOUpdateService.initialiseImagesVersionToBundleVersion(app);
        GOUpdateManager.from(app).start();
        runStartedServices();
        // With earlier data present the run still ends FINISHED and sends only the finished
        // broadcast, keeping version 82.
        assertEquals(GOUpdateManager.State.FINISHED, GOUpdateManager.from(app).getState());
        assertEquals(Arrays.asList("finished"), broadcasts);
        assertEquals(82, GOUpdateService.getCurrentDatabaseVersion(app));
    }

    @Test
    public void versionsAreKeptEncrypted() {
        assertEquals(GOUpdateService.SCHEDULE_VERSION_NOT_SET, GOUpdateService.getCurrentDatabaseVersion(app));
        GOUpdateService.initialiseDatabaseVersionToBundleVersion(app);
        GOUpdateService.initialiseImagesVersionToBundleVersion(app);
        assertEquals(82, GOUpdateService.getCurrentDatabaseVersion(app));
        assertEquals(82, GOUpdateService.getCurrentImagesVersion(app));

        // The raw file behind the versions, read without decryption.
        SharedPreferences file = app.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        assertEquals(2, file.getAll().size());
        for (Object value : file.getAll().values()) {
            // Neither raw value is the plain number, as a string or as an int, so both are stored
            // encrypted.
            assertFalse(String.valueOf(value), value.equals("82") || value.equals(82));
        }

        // Resetting the database version removes only that entry; the images version stays.
        GOUpdateService.resetCurrentDatabaseVersion(app);
        assertEquals(GOUpdateService.SCHEDULE_VERSION_NOT_SET, GOUpdateService.getCurrentDatabaseVersion(app));
        assertEquals(82, GOUpdateService.getCurrentImagesVersion(app));

        // A value that does not decrypt reads as the default.
        file.edit().putString("current_image_version_stagecoach-2020", "82").commit();
        assertEquals(GOUpdateService.SCHEDULE_VERSION_NOT_SET, GOUpdateService.getCurrentImagesVersion(app));
    }
}
