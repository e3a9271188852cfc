package com.allevan.android.goevent.goframework.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Folders of the downloaded content (data package, maps) and the file moves between them.
 */
public final class GOFileUtils {

    private GOFileUtils() {
    }

    /**
     * Where a downloaded data package is unzipped; same layout as assets/data/, and its files win
     * over the bundled ones.
     */
    public static String getResourcesPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "resources";
    }

    /**
     * Opens a file of the app's data (e.g. "texts_en.json", "images/x.png"): the downloaded one
     * when there is one, else the bundled asset under data/.
     */
    public static InputStream openDataFile(Context context, String name) throws IOException {
        File downloaded = new File(getResourcesPath(context), name);
        if (downloaded.isFile()) {
            return new FileInputStream(downloaded);
        }
        return context.getAssets().open("data/" + name);
    }

    /**
     * The text of a data file (see openDataFile), read as UTF-8.
     */
    public static String readDataFile(Context context, String name) throws IOException {
        return readText(openDataFile(context, name));
    }

    /**
     * The whole text of a stream, read as UTF-8; the stream is closed.
     */
    public static String readText(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString("UTF-8");
        }
    }

    /**
     * Installed map packages, one folder map_&lt;id&gt;_&lt;suffix&gt; each.
     */
    public static String getMapPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "maps";
    }

    /**
     * Where map packages are unzipped while they download.
     */
    public static String getTempMapPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "maps_temp";
    }

    /**
     * Downloaded map packages waiting to be installed by the map manager.
     */
    public static String getMapPathToApply(Context context) {
        return context.getFilesDir().getAbsolutePath() + File.separator + "maps_to_apply";
    }

    /**
     * Deletes the file, or the folder with everything in it.
     */
    public static void deleteHierarchy(File file) {
        deleteHierarchy(file, true);
    }

    /**
     * Deletes everything inside the folder, and the folder itself when deleteRoot is true.
     */
    public static void deleteHierarchy(File file, boolean deleteRoot) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteHierarchy(child, true);
            }
        }
        if (deleteRoot) {
            file.delete();
        }
    }

    /**
     * Moves the file into the folder destDir (made if needed), replacing a file of the same name.
     * A missing file moves nothing.
     */
    public static void moveFile(File file, File destDir) throws IOException {
        if (!file.exists()) {
            return;
        }
        if (!destDir.isDirectory() && !destDir.mkdirs()) {
            throw new IOException("Cannot create " + destDir);
        }
        File dest = new File(destDir, file.getName());
        if (dest.exists()) {
            deleteHierarchy(dest);
        }
        if (!file.renameTo(dest)) {
            throw new IOException("Cannot move " + file + " to " + dest);
        }
    }

    /**
     * Moves the content of the folder from into the folder to, merging sub-folders that exist on
     * both sides. A missing from moves nothing.
     */
    public static void moveFiles(File from, File to) throws IOException {
        File[] children = from.listFiles();
        if (children == null) {
            return;
        }
        if (!to.isDirectory() && !to.mkdirs()) {
            throw new IOException("Cannot create " + to);
        }
        for (File child : children) {
            if (child.isDirectory()) {
                moveFiles(child, new File(to, child.getName()));
                child.delete();
            } else {
                moveFile(child, to);
            }
        }
    }
}
