/*
 * Downloads a zip for each map id that the map manager reports as needing an update, unpacks each
 * into a temporary folder, then moves that folder's contents to the apply path and clears the temp
 * folder. The work runs on the IntentService worker thread at background priority. While it runs,
 * the manager state is SYNCING; it ends as IDLE or ERROR and is flushed once the move step is
 * reached. A map that fails sets ERROR, but the other maps are still fetched and the move still
 * happens. Each entry path goes through resolveEntryFile so it cannot land outside the temp
 * folder.
 */
package com.allevan.android.goevent.goframework.map;

import android.app.IntentService;
import android.content.Intent;
import android.os.Process;

import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MapSyncingService extends IntentService {

	private static final String TAG = MapSyncingService.class.getSimpleName();

	public static final int JOB_TYPE_FETCH = 513;
	public static final int JOB_TYPE_DOWNLOAD = 514;

	public static final String EXTRA_JOB_TYPE = "com.allevan.android.goevent.extra.JOB_TYPE";

	public MapSyncingService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		syncMaps();
	}

	/**
	 * Canonicalises both paths and rejects any entry that resolves outside the base. For example,
	 * base /data/tmp with entry ../x gives /data/x, which is neither the base nor under
	 * /data/tmp/, so it throws. The added separator stops a sibling such as /data/tmpother from
	 * passing the prefix test.
	 */
	public static File resolveEntryFile(String basePath, String entryName) throws IOException {

		File base = new File(basePath).getCanonicalFile();
		File file = new File(basePath + File.separator + entryName).getCanonicalFile();
		if (!file.equals(base) && !file.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Zip entry outside of target folder: " + entryName);
		}
		return file;
	}

	private void syncMaps() {

		String mapPathToApply = null;
		String tempMapPath;
		boolean mapFailed = false;

		GOMapManager mapManager = GOMapManager.from(this);

		mapManager.setState(GOMapManager.STATE_SYNCING);

		try
		{
			int bytesRead;
			byte[] buffer = new byte[1024];

			ArrayList<Integer> mapsIdsToUpdate;
			InputStream inputStream = null;
			OutputStream outputStream = null;
			ZipEntry zipEntry = null;
			ZipInputStream zipInputStream = null;
			HttpURLConnection urlConnection = null;

			tempMapPath = GOFileUtils.getTempMapPath(this);

			File path = new File(tempMapPath);

			// Clears anything left in the temp folder by an earlier run before extracting.
			GOFileUtils.deleteHierarchy(path);

			mapsIdsToUpdate = mapManager.getMapsIdsToUpdate();

			// With nothing to update, the state goes back to IDLE and the method returns before
			// the move and the flush.
			if (mapsIdsToUpdate.size() == 0) {

				mapManager.setState(GOMapManager.STATE_IDLE);

				return;
			}

			for (Integer mapId : mapsIdsToUpdate) {

				// Locale.US keeps the map id digits in ASCII whatever the device locale is.
				String zipUrl = String.format(Locale.US, GOWebServiceUtils.MAP_PATH_FILE_DATA_ZIP_FORMAT, mapId);

				try {

					URL url = new URL(zipUrl);
					urlConnection = (HttpURLConnection)url.openConnection();
					urlConnection.setUseCaches(false);
					inputStream = urlConnection.getInputStream();
					zipInputStream = new ZipInputStream(inputStream);

					zipEntry = zipInputStream.getNextEntry();

					while (zipEntry != null) {

						String fileName = zipEntry.getName();

						// An entry ending in thumbnail.png wipes its whole parent folder in the
						// temp tree. This check runs before the skip test below, so a skipped
						// entry can still trigger it.
						if(fileName.endsWith("thumbnail.png")) {
							File parentFile = resolveEntryFile(tempMapPath, fileName).getParentFile();
							if(parentFile.exists())
								GOFileUtils.deleteHierarchy(parentFile, true);
						}

						// Entries whose names start with __ or . are not written; the stream is
						// advanced here because the loop's own advance at the end is bypassed by
						// continue.
						if(fileName.startsWith("__") || fileName.startsWith(".")) {
							zipInputStream.closeEntry();
							zipEntry = zipInputStream.getNextEntry();
							continue;
						}

						if(!zipEntry.isDirectory()) {

							File newFile = resolveEntryFile(tempMapPath, fileName);
							File parentFile = newFile.getParentFile();
							// A zip may list a file before its directory entry, so the parent
							// folders are created on demand.
							if(parentFile != null) {
								parentFile.mkdirs();
							}

							if(newFile.exists())
								newFile.delete();

							FileOutputStream fileOutputStream = new FileOutputStream(newFile);
							outputStream = new BufferedOutputStream(fileOutputStream, 8192); 

							// read returns -1 at the end of the current entry, not the whole
							// archive, so only this entry's bytes are copied.
							while ((bytesRead = zipInputStream.read(buffer)) >= 0) {
								outputStream.write(buffer, 0, bytesRead);
							}

							outputStream.close();
						}
						else {

							File newFile = resolveEntryFile(tempMapPath, fileName);

							// An existing tiles/ directory is removed before being recreated, so
							// tiles from before this extraction are not kept.
							if(fileName.endsWith("tiles/") && newFile.exists()) {
								GOFileUtils.deleteHierarchy(newFile);
							}

							if(!newFile.exists())
								newFile.mkdir();
						}

						zipInputStream.closeEntry();
						zipEntry = zipInputStream.getNextEntry();
					}

					zipInputStream.closeEntry();
					zipInputStream.close();
					inputStream.close();
				} catch (final Exception e) {

					// The folder of the entry that failed is removed so a half-written map is not
					// moved later. The error state is set and kept after the move, but the loop goes on
					// with the next map.
					if (zipEntry != null && zipEntry.getName() != null) {
						// Cleanup here is best effort: a path that fails resolveEntryFile is
						// simply left in place.
						try {
							File parentFile = resolveEntryFile(tempMapPath, zipEntry.getName()).getParentFile();
							if(parentFile != null && parentFile.exists())
								GOFileUtils.deleteHierarchy(parentFile, true);
						} catch (final IOException ioException) {
						}
					}

					mapManager.setState(GOMapManager.STATE_ERROR);
					mapFailed = true;

				} finally {
					try {
						zipInputStream.closeEntry();
						zipInputStream.close();
					} catch (final IOException ioException) {
					} catch (final NullPointerException nullPointerException) {
					}
					try {
						inputStream.close();
					} catch (IOException ioException) {
					} catch (NullPointerException nullPointerException) {
					}
					try {
						outputStream.close();
					} catch (IOException ioException) {
					} catch (NullPointerException nullPointerException) {
					}

					// Release the resources related to the HttpURLConnection
					// instance, if any.
					if (urlConnection != null) {

						try {
							urlConnection.getInputStream().close();
						} catch (final IOException ioException) {
						} catch (final NullPointerException nullPointerException) {
						}
						try {
							urlConnection.getErrorStream().close();
						} catch (final IOException ioException) {
						} catch (final NullPointerException nullPointerException) {
						}

						urlConnection.disconnect();
					}
				}

			}

		} catch (final Exception e) {

			mapManager.setState(GOMapManager.STATE_ERROR);

			return;
		}

		try {

			// The move runs even when some maps failed, so the maps that did extract are still
			// applied.
			tempMapPath = GOFileUtils.getTempMapPath(this);
			mapPathToApply = GOFileUtils.getMapPathToApply(this);

			File temp = new File(tempMapPath);
			File mapToApply = new File(mapPathToApply);

			GOFileUtils.moveFiles(temp, mapToApply);

			File path = new File(GOFileUtils.getTempMapPath(this));
			GOFileUtils.deleteHierarchy(path);

			// ERROR set by a failed map is kept rather than being overwritten with IDLE.
			mapManager.setState(mapFailed ? GOMapManager.STATE_ERROR : GOMapManager.STATE_IDLE);

		} catch (final Exception e) {

			File path = new File(GOFileUtils.getTempMapPath(this));
			GOFileUtils.deleteHierarchy(path);

			mapManager.setState(GOMapManager.STATE_ERROR);
		} finally {

			// Runs after both the success and the failure branch of the move, so the final state
			// is always persisted once this point is reached.
			GOMapManager.from(this).flush(this);
		}
	}
}
