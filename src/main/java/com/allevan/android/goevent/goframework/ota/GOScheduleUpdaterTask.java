/*
 * Installs a schedule database from the downloaded zip. The first entry whose name ends in .sqlite
 * is copied to the versioned file in the databases folder, for version 83 schedule_83.sqlite as
 * the tests expect, and only then are the other schedule databases removed.
 */
package com.allevan.android.goevent.goframework.ota;

import android.content.Context;

import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Installs the .sqlite file of schedule.zip as schedule_<version>.sqlite in the databases folder
 * and deletes the older schedule databases.
 */
public class GOScheduleUpdaterTask extends GOAbstractUpdaterTask {

	public GOScheduleUpdaterTask(Context context, String versionUrl, String zipUrl, String prefKey) {
		super(context, versionUrl, zipUrl, prefKey);
	}

	@Override
	public int getOTAType() {
		return OTA_TYPE_SCHEDULE;
	}

	@Override
	protected void install(ZipInputStream zipInputStream, int version) throws IOException {

		File database = context.getDatabasePath(String.format(Locale.US, GOWebServiceUtils.OTA_FILE_SCHEDULE_SQLIT_FORMAT, version));

		ZipEntry zipEntry;
		// Other entries are skipped, such as a readme placed ahead of the database; any .sqlite
		// entry after the first is ignored.
		while ((zipEntry = zipInputStream.getNextEntry()) != null && !zipEntry.getName().endsWith(".sqlite")) {
			zipInputStream.closeEntry();
		}
		if (zipEntry == null) {
			throw new IOException("No .sqlite file in the schedule zip");
		}
		copy(zipInputStream, database);

		// Deleting only after the copy keeps the previous database in place if the copy fails.
		for (File file : database.getParentFile().listFiles()) {
			if (file.getName().matches(GOWebServiceUtils.OTA_FILE_SCHEDULE_SQLITE) && !file.equals(database)) {
				file.delete();
			}
		}
	}
}
