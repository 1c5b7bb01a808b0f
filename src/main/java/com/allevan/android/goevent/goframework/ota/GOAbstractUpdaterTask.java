/*
 * Runs one OTA step: it fetches a version number and compares it with the one stored encrypted in
 * SecureSharedPreferences. When the server is ahead, it downloads a zip and hands it to the
 * subclass's install. The stored version changes only after install returns, so any failure keeps
 * the old version and the next run tries again. The result tells whether new data arrived, nothing
 * changed, or the step failed with or without earlier data to fall back on.
 */
package com.allevan.android.goevent.goframework.ota;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.ZipInputStream;

/**
 * One OTA download: the latest version is read at versionUrl, and a newer one than the version
 * stored under prefKey is downloaded from zipUrl (formatted with that version) and installed.
 */
public abstract class GOAbstractUpdaterTask {

	public enum Result { DONE, UP_TO_DATE, ERROR, FATAL_ERROR }

	public static final int OTA_TYPE_SCHEDULE = 1;
	public static final int OTA_TYPE_IMAGES = 2;

	private static final String TAG = GOAbstractUpdaterTask.class.getSimpleName();

	protected final Context context;
	private final String versionUrl;
	private final String zipUrl;
	private final String prefKey;

	public GOAbstractUpdaterTask(Context context, String versionUrl, String zipUrl, String prefKey) {
		this.context = context;
		this.versionUrl = versionUrl;
		this.zipUrl = zipUrl;
		this.prefKey = prefKey;
	}

	/**
	 * The type sent with the OTA broadcast once this task installed new data.
	 */
	public abstract int getOTAType();

	/**
	 * Installs the downloaded zip of the given version; any failure throws.
	 */
	protected abstract void install(ZipInputStream zipInputStream, int version) throws IOException;

	public Result run() {

		SharedPreferences prefs = new SecureSharedPreferences(GOUtils.SHARED_PREFS, context);

		try {
			int version;
			try (InputStream inputStream = open(versionUrl)) {
				// Only the first line counts, trimmed, so a body of "83\n" gives 83. An empty body
				// or a non-number ends up in the catch below.
				version = Integer.parseInt(new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8)).readLine().trim());
			}

			// A version equal to or below the stored one returns without requesting the zip.
			if (version <= prefs.getInt(prefKey, GOUpdateService.SCHEDULE_VERSION_NOT_SET)) {
				return Result.UP_TO_DATE;
			}

			// Locale.US keeps the version in ASCII digits. A zipUrl without a format specifier is
			// used as it is, since format ignores unused arguments.
			try (ZipInputStream zipInputStream = new ZipInputStream(open(String.format(Locale.US, zipUrl, version)))) {
				install(zipInputStream, version);
			}

			prefs.edit().putInt(prefKey, version).apply();
			return Result.DONE;

		} catch (Exception e) {

			Log.e(TAG, "OTA update failed: " + zipUrl, e);

			// Without any stored version the app has no data to fall back on.
			return prefs.contains(prefKey) ? Result.ERROR : Result.FATAL_ERROR;
		}
	}

	private static InputStream open(String url) throws IOException {

		HttpURLConnection urlConnection = (HttpURLConnection)new URL(url).openConnection();
		// Caching is off so each run sees the server's current files. An error status such as 404
		// makes getInputStream throw.
		urlConnection.setUseCaches(false);
		return urlConnection.getInputStream();
	}

	/**
	 * Writes the current zip entry to file, replacing it.
	 */
	protected static void copy(ZipInputStream zipInputStream, File file) throws IOException {

		File parentFile = file.getParentFile();
		if (parentFile != null) {
			parentFile.mkdirs();
		}
		try (OutputStream outputStream = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int bytesRead;
			// read returns -1 at the end of the current entry, not of the whole zip, so only that
			// entry is written. FileOutputStream truncates an existing file first.
			while ((bytesRead = zipInputStream.read(buffer)) >= 0) {
				outputStream.write(buffer, 0, bytesRead);
			}
		}
	}
}
