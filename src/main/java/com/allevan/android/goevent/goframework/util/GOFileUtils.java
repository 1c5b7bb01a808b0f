/*
 * Gives three folders under the app's files folder: one for OTA data, one for maps being synced
 * and one for maps in use. It also removes or moves whole folder trees between them, building each
 * path from getFilesDir on every call.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Folders of the OTA data and the maps, all under the app's files folder, and the file moves
 * between them.
 */
public class GOFileUtils {

    /**
     * The OTA data that GOImagesUpdaterTask installs, maps.json among it.
     */
    public static String getDataPath(Context context) {
        return new File(context.getFilesDir(), "data").getPath();
    }

    public static String getTempMapPath(Context context) {
        return new File(context.getFilesDir(), "maps_temp").getPath();
    }

    public static String getMapPathToApply(Context context) {
        return new File(context.getFilesDir(), "maps").getPath();
    }

    /**
     * Empties the folder; a missing one is left as it is.
     */
    public static void deleteHierarchy(File folder) {
        deleteHierarchy(folder, false);
    }

    /**
     * Empties the folder, then removes it too when deleteFolder is set. A plain file is removed
     * only when deleteFolder is set.
     */
    public static void deleteHierarchy(File folder, boolean deleteFolder) {
        // listFiles returns null for a missing folder or a plain file, which ends the recursion.
        // For example, data/images/a.png is deleted before images.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteHierarchy(file, true);
            }
        }
        if (deleteFolder) {
            folder.delete();
        }
    }

    /**
     * Moves each file and folder in from into to, replacing what stands there under the same name.
     */
    public static void moveFiles(File from, File to) throws IOException {
        File[] files = from.listFiles();
        // A missing source returns without creating the target folder.
        if (files == null) {
            return;
        }
        to.mkdirs();
        for (File file : files) {
            File target = new File(to, file.getName());
            // Clearing the target first lets an entry take the place of an existing one of the
            // same name.
            deleteHierarchy(target, true);
            // A failed rename throws after earlier entries were already moved, leaving those in
            // the target folder.
            if (!file.renameTo(target)) {
                throw new IOException("Could not move " + file + " to " + target);
            }
        }
    }
}
