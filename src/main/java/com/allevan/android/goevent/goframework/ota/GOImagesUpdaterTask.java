/*
 * Installs the images data zip in two stages. Entries are first unpacked into a sibling folder
 * named after the data folder plus _temp, after clearing any leftovers from an earlier run. Only
 * after every entry is written is the data folder emptied and refilled from that folder.
 */
package com.allevan.android.goevent.goframework.ota;

import android.content.Context;

import com.allevan.android.goevent.goframework.map.MapSyncingService;
import com.allevan.android.goevent.goframework.util.GOFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks the data zip into a folder beside the data folder, then puts it in place of the data
 * there, so a failed download leaves the installed data whole.
 */
public class GOImagesUpdaterTask extends GOAbstractUpdaterTask {

	public GOImagesUpdaterTask(Context context, String versionUrl, String zipUrl, String prefKey) {
		super(context, versionUrl, zipUrl, prefKey);
	}

	@Override
	public int getOTAType() {
		return OTA_TYPE_IMAGES;
	}

	@Override
	protected void install(ZipInputStream zipInputStream, int version) throws IOException {

		File data = new File(GOFileUtils.getDataPath(context));
		File temp = new File(data.getPath() + "_temp");
		GOFileUtils.deleteHierarchy(temp);

		ZipEntry zipEntry;
		while ((zipEntry = zipInputStream.getNextEntry()) != null) {

			// Entries that would land outside the temp folder throw.
			File file = MapSyncingService.resolveEntryFile(temp.getPath(), zipEntry.getName());
			if (zipEntry.isDirectory()) {
				file.mkdirs();
			} else {
				// copy creates missing parent folders, so zips without directory entries still
				// unpack.
				copy(zipInputStream, file);
			}
			zipInputStream.closeEntry();
		}

		// The data folder itself is kept; moveFiles then moves each top-level entry of the temp
		// folder into it.
		GOFileUtils.deleteHierarchy(data);
		GOFileUtils.moveFiles(temp, data);
		GOFileUtils.deleteHierarchy(temp, true);
	}
}
