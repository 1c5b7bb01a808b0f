/*
 * Starts the OTA update every time the app process is created, through the update manager. It also
 * offers one call that writes the map manager's installed versions to preferences.
 */
package com.allevan.android.goevent.root;

import android.app.Application;

import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;

public class GoeventApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		GOUpdateManager.from(this).start();
	}

	/**
	 * Writes what the managers keep in memory.
	 */
	public void flushManagers() {
		GOMapManager.from(this).flush(this);
	}
}
