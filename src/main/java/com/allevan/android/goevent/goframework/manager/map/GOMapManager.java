/*
 * Tracks map versions in three tables keyed by map id: the versions listed in maps.json, the
 * installed versions, and the versions asked for by the latest getMapsIdsToUpdate. Installed
 * versions are loaded from the "maps" preferences file at construction and live only in memory
 * until flush writes them back. A sync moves versions from the asked-for table into the installed
 * one through setState: STATE_SYNCING forgets earlier requests, getMapsIdsToUpdate records the new
 * ones, and STATE_IDLE applies them. update starts MapSyncingService when any listed map is newer
 * than its installed version.
 */
package com.allevan.android.goevent.goframework.manager.map;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseIntArray;

import com.allevan.android.goevent.goframework.map.MapSyncingService;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

/**
 * Knows the maps that the installed OTA data lists in maps.json, as [{"id": 12, "version": 2}],
 * and the version of each that is installed, and starts MapSyncingService for those that are
 * behind.
 */
public class GOMapManager {

	public static final int STATE_IDLE = 0;
	public static final int STATE_SYNCING = 1;
	public static final int STATE_ERROR = 2;

	private static final String TAG = GOMapManager.class.getSimpleName();
	private static final String PREFS = "maps";

	private static GOMapManager instance;

	private final Context context;
	private final SparseIntArray listedVersions = new SparseIntArray();
	private final SparseIntArray installedVersions = new SparseIntArray();
	private final SparseIntArray syncingVersions = new SparseIntArray();

	private GOMapManager(Context context) {

		this.context = context;

		for (Map.Entry<String, ?> entry : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll().entrySet()) {
			// Only Integer values under numeric keys are expected, as flush writes them; any other
			// key or value type throws here, and the manager is not built.
			installedVersions.put(Integer.parseInt(entry.getKey()), (Integer) entry.getValue());
		}
		readMaps();
	}

	/**
	 * The manager of this context's application.
	 */
	public static synchronized GOMapManager from(Context context) {

		Context application = context.getApplicationContext();
		if (instance == null || instance.context != application) {
			instance = new GOMapManager(application);
		}
		return instance;
	}

	private void readMaps() {

		// Cleared first, so a missing file leaves no map listed. A file that fails part way keeps
		// the entries read before the failure, and a repeated id keeps its last version.
		listedVersions.clear();
		File file = new File(GOFileUtils.getDataPath(context), "maps.json");
		if (!file.exists()) {
			return;
		}
		try {
			JSONArray maps = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			for (int i = 0; i < maps.length(); i++) {
				JSONObject map = maps.getJSONObject(i);
				listedVersions.put(map.getInt("id"), map.getInt("version"));
			}
		} catch (Exception e) {
			Log.e(TAG, "Unreadable " + file, e);
		}
	}

	/**
	 * The ids of the listed maps that are newer than the installed ones. Their versions count as
	 * installed once the sync that asked for them ends in STATE_IDLE.
	 */
	public synchronized ArrayList<Integer> getMapsIdsToUpdate() {

		ArrayList<Integer> ids = new ArrayList<>();
		for (int i = 0; i < listedVersions.size(); i++) {
			int id = listedVersions.keyAt(i);
			// A map that was never installed compares against -1, so even version 0 counts as
			// newer. For example, listed 12 at 2 against installed 12 at 1 gives 2 > 1, and id 12
			// is returned; ids come back in ascending order.
			if (listedVersions.valueAt(i) > installedVersions.get(id, -1)) {
				ids.add(id);
				syncingVersions.put(id, listedVersions.valueAt(i));
			}
		}
		return ids;
	}

	public synchronized void setState(int state) {

		// STATE_SYNCING drops the versions recorded by earlier calls, including the one update
		// makes. STATE_ERROR changes nothing, so its recorded versions stay until the next
		// STATE_SYNCING.
		if (state == STATE_SYNCING) {
			syncingVersions.clear();
		} else if (state == STATE_IDLE) {
			for (int i = 0; i < syncingVersions.size(); i++) {
				installedVersions.put(syncingVersions.keyAt(i), syncingVersions.valueAt(i));
			}
		}
	}

	/**
	 * Writes the installed versions.
	 */
	public synchronized void flush(Context context) {

		// Uses the given context's preferences, not the stored context. Keys are only added or
		// overwritten, never removed, and apply writes them in the background.
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		for (int i = 0; i < installedVersions.size(); i++) {
			editor.putInt(String.valueOf(installedVersions.keyAt(i)), installedVersions.valueAt(i));
		}
		editor.apply();
	}

	public void update() {
		update(false);
	}

	/**
	 * With reload, maps.json is read again first. Starts MapSyncingService when a map is behind.
	 */
	public synchronized void update(boolean reload) {

		if (reload) {
			readMaps();
		}
		if (!getMapsIdsToUpdate().isEmpty()) {
			context.startService(new Intent(context, MapSyncingService.class));
		}
	}
}
