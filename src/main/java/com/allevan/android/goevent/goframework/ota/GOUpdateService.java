/*
 * Runs a fixed list of over-the-air updater tasks in order on the IntentService worker thread.
 * Each task that returns DONE flushes the application's managers, broadcasts that task's OTA type
 * locally and forces a map update. A FATAL_ERROR reports an error and stops at once, so neither
 * the finish call nor the finished broadcast happens; any other result is passed over. After all
 * the tasks, the update manager finishes, a finished broadcast is sent and the maps are updated
 * without forcing. The static helpers read and write the version ints, in the goevent secure
 * preferences, under the same keys given to the tasks.
 */
package com.allevan.android.goevent.goframework.ota;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.root.GoeventApplication;
import com.patron.GOPTPreloadTask;

public class GOUpdateService extends IntentService {

	/**
	 * Default that the getters return when no version is stored; resetCurrentDatabaseVersion
	 * writes it back.
	 */
	public static int SCHEDULE_VERSION_NOT_SET = -1;

	private static final String TAG = GOUpdateService.class.getSimpleName();

	public GOUpdateService() {
		super(TAG);
	}

	/**
	 * The tasks run in array order. The last two share the image version key and the image zip
	 * format.
	 */
	protected GOAbstractUpdaterTask[] getTasks() {

		return new GOAbstractUpdaterTask[]
				{
						new GOScheduleUpdaterTask(this, GOWebServiceUtils.OTA_PATH_FILE_VERSION, GOWebServiceUtils.OTA_PATH_FILE_SCHEDULE_ZIP, "current_database_version_stagecoach-2020"),
						new GOImagesUpdaterTask(this, GOWebServiceUtils.OTA_PATH_FILE_VERSION, GOWebServiceUtils.OTA_PATH_FILE_DATA_ZIP_FORMAT, "current_image_version_stagecoach-2020"),
						new GOPTPreloadTask(this, GOWebServiceUtils.OTA_PATH_FILE_VERSION, GOWebServiceUtils.OTA_PATH_FILE_DATA_ZIP_FORMAT, "current_image_version_stagecoach-2020")
				};
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

		GOAbstractUpdaterTask[] tasks = this.getTasks();

		for (GOAbstractUpdaterTask task : tasks) {

			// Tasks run one after another on this worker thread, so a later task starts only after
			// the previous one returns.
			GOAbstractUpdaterTask.Result result = task.run();

			switch (result) {

			case DONE:
				((GoeventApplication)this.getApplicationContext()).flushManagers();

				// Sent once per successful task, so listeners can act on each OTA type before the
				// whole run finishes.
				Intent otaIntent = new Intent("com.allevan.android.goevent.gcframework.action.OTA");
				otaIntent.putExtra("com.allevan.android.goevent.gcframework.extra.OTA_TYPE", task.getOTAType());
				LocalBroadcastManager.getInstance(this).sendBroadcast(otaIntent);


				GOMapManager mapManager = GOMapManager.from(this.getApplicationContext());
				if (mapManager != null) {

					// Passes true after each successful task, whereas the end-of-run update at the
					// bottom calls update with no argument.
					mapManager.update(true);
				}
				break;

			case FATAL_ERROR:

				// Returning here skips finish, the finished broadcast and the final map update for
				// this run.
				GOUpdateManager.from(this).error();
				return;

			default:
				break;
			}
		}

		GOUpdateManager.from(this).finish();

		Intent otaIntent = new Intent("com.allevan.android.goevent.gcframework.action.OTA");
		otaIntent.putExtra("com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(otaIntent);

		GOMapManager mapManager = GOMapManager.from(this.getApplicationContext());
		if (mapManager != null) {

			mapManager.update();
		}
	}

	public static void initialiseDatabaseVersionToBundleVersion(Context context) {

		SharedPreferences prefs = new SecureSharedPreferences("goevent", context);
		Editor editor = prefs.edit();

		// The same fixed value is stored for both the database version and the images version.
		int bundleVersion = 82;

		editor.putInt("current_database_version_stagecoach-2020", bundleVersion).apply();
	}

	public static void initialiseImagesVersionToBundleVersion(Context context) {

		SharedPreferences prefs = new SecureSharedPreferences("goevent", context);
		Editor editor = prefs.edit();

		int bundleVersion = 82;

		editor.putInt("current_image_version_stagecoach-2020", bundleVersion).apply();
	}

	/**
	 * Returns SCHEDULE_VERSION_NOT_SET (-1) until one of the initialise methods or a task stores a
	 * version.
	 */
	public static int getCurrentDatabaseVersion(Context context) {

		SharedPreferences prefs = new SecureSharedPreferences("goevent", context);

		return prefs.getInt("current_database_version_stagecoach-2020", SCHEDULE_VERSION_NOT_SET);
	}

	public static int getCurrentImagesVersion(Context context) {

		SharedPreferences prefs = new SecureSharedPreferences("goevent", context);

		return prefs.getInt("current_image_version_stagecoach-2020", SCHEDULE_VERSION_NOT_SET);
	}

	public static void resetCurrentDatabaseVersion(Context context) {

		SharedPreferences prefs = new SecureSharedPreferences("goevent", context);
		Editor editor = prefs.edit();

		editor.putInt("current_database_version_stagecoach-2020", SCHEDULE_VERSION_NOT_SET).apply();
	}
}
