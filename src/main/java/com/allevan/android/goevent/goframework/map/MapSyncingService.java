package com.allevan.android.goevent.goframework.map;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the zip of each map needing an update into a temp folder, then moves the result into
 * the folder of maps to apply. The state is set to 1 while running and 0 when done, and any
 * failure sets it to 2.
 */
public class MapSyncingService extends IntentService {

    private static final String LOG_TAG = "MapSyncingService";
    public static final String EXTRA_JOB_TYPE = "com.allevan.android.goevent.extra.JOB_TYPE";

    public static final int JOB_TYPE_FETCH = 0x201;
    public static final int JOB_TYPE_DOWNLOAD = 0x202;

    /**
     * A constructor is required, and must call the super <code>IntentService(String)</code>
     * constructor with a name for the worker thread.
     */
    public MapSyncingService() {
        super(LOG_TAG);
    }

    /**
     * The IntentService calls this method from the default worker thread with
     * the intent that started the service. When this method returns, IntentService
     * stops the service, as appropriate.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Set the priority to background
        android.os.Process.setThreadPriority(
                android.os.Process.THREAD_PRIORITY_BACKGROUND);

        downloadMaps();
    }

    /*
    This method can run on any thread, so make sure that it is run in a background thread
     */
    private void downloadMaps() {
        GOMapManager mapManager = GOMapManager.from(this);
        // The state is set before any work, so it reflects the run even if it ends early.
        mapManager.setState(1);

        String mapCacheFolder;
        InputStream is = null;
        ZipInputStream zis = null;
        BufferedOutputStream out = null;
        HttpURLConnection connection = null;
        ZipEntry ze = null;
        try {

            mapCacheFolder = GOFileUtils.getTempMapPath(this);
            // The temp folder is emptied first so that leftovers from an earlier run are not moved
            // into the applied maps.
            GOFileUtils.deleteHierarchy(new File(mapCacheFolder));

            byte[] buffer = new byte[1024];

            ArrayList<Integer> mapsIdsToUpdate = mapManager.getMapsIdsToUpdate();

            // With nothing to update, the state is reset and the method returns without the move
            // and flush below.
            if (mapsIdsToUpdate.size() == 0) {
                mapManager.setState(0);
                return;
            }

            for (Integer mapId : mapsIdsToUpdate) {

                // Locale.US keeps the formatted id in ASCII digits regardless of the device
                // locale.
                String mapUrl = String.format(Locale.US, GOWebServiceUtils.MAP_PATH_FILE_DATA_ZIP_FORMAT, mapId);

                // An error on one map is logged and the next map is processed
                try {
                    // Start the download
                    URL url = new URL(GCSyncService.localUrl(mapUrl));
                    connection = (HttpURLConnection) url.openConnection();
                    // Caches are disabled so that the archive is always fetched again.
                    connection.setUseCaches(false);
                    is = connection.getInputStream();

                    // Extract the zip file
                    zis = new ZipInputStream(is);

                    // For each entry
                    ze = zis.getNextEntry();
                    while (ze != null) {

                        String entryName = ze.getName();

                        // If the entry is a thumbnail
                        if(entryName.endsWith("thumbnail.png")) {
                            // Get its containing folder
                            File folder = resolveEntryFile(mapCacheFolder, entryName).getParentFile();

                            // If the folder exists, delete all the containing files
                            if(folder.exists()) {
                                // The folder is cleared when its thumbnail entry is reached. Any
                                // file of that folder extracted earlier from the same archive is
                                // removed as well.
                                GOFileUtils.deleteHierarchy(folder, true);
                            }
                        }

                        // We will handle the opening and closing of the streams and the creation of the folders
                        if (entryName.startsWith("__") || entryName.startsWith(".")) {
                            // Skip hidden and metadata entries
                        } else if (ze.isDirectory()) {

                            File file = resolveEntryFile(mapCacheFolder, entryName);

                            // If the tiles/ folder already exists, delete it
                            if (entryName.endsWith("tiles/") && file.exists()) {
                                GOFileUtils.deleteHierarchy(file);
                            }

                            if (!file.exists()) {
                                file.mkdir();
                            }

                        } else {

                            // Get a handle to write this file
                            File file = resolveEntryFile(mapCacheFolder, entryName);

                            // Create the file containing folders
                            File parent = file.getParentFile();
                            if (parent != null) {
                                parent.mkdirs();
                            }

                            if (file.exists()) {
                                file.delete();
                            }

                            out = new BufferedOutputStream(new FileOutputStream(file), 8192);
                            int len = 0;
                            // Write the file
                            while ((len = zis.read(buffer)) >= 0) {
                                out.write(buffer, 0, len);
                            }
                            out.close();
                            // Set to null so that the finally block does not close it a second
                            // time.
                            out = null;
                        }

                        zis.closeEntry();
                        ze = zis.getNextEntry();
                    }

                    zis.closeEntry();
                    zis.close();
                    // Both streams are set to null so that the finally block skips them.
                    zis = null;

                    is.close();
                    is = null;
                } catch (Exception e) {
                    Log.e(LOG_TAG, "An error occured while retrieving data file", e);

                    // Delete the folder of the entry being extracted
                    if (ze != null && ze.getName() != null) {
                        try {
                            File folder = resolveEntryFile(mapCacheFolder, ze.getName()).getParentFile();
                            if (folder.exists()) {
                                GOFileUtils.deleteHierarchy(folder, true);
                            }
                        } catch (IOException ioe) {
                        }
                    }

                    // The loop then continues with the next map.
                    mapManager.setState(2);
                } finally {
                    // finally block is here to have a clean exit
                    if (zis != null) {
                        try {
                            zis.closeEntry();
                            zis.close();
                        } catch (IOException | NullPointerException ioe) {
                        }
                    }

                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException | NullPointerException ioe) {
                        }
                    }

                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException | NullPointerException ioe) {
                        }
                    }
                    if (connection != null) {
                        try {
                            // getErrorStream may return null, so NullPointerException is caught
                            // along with IOException.
                            connection.getInputStream().close();
                        } catch (IOException | NullPointerException i) {
                        }
                        try {
                            connection.getErrorStream().close();
                        } catch (IOException | NullPointerException i) {
                        }
                        connection.disconnect();
                        connection = null;
                    }
                }
            }
        } catch (Exception e) {
            // catch block is here to have a clean exit
            mapManager.setState(2);
            return;
        }

        long startingTime = System.currentTimeMillis();

        // Define a try statement to have the clean exit
        try {

            // Move all the files to the folder of the map to apply
            mapCacheFolder = GOFileUtils.getTempMapPath(this);
            String mapAssetLocation = GOFileUtils.getMapPathToApply(this);
            GOFileUtils.moveFiles(new File(mapCacheFolder), new File(mapAssetLocation));

            // Delete the folder
            GOFileUtils.deleteHierarchy(new File(GOFileUtils.getTempMapPath(this)));

            mapManager.setState(0);
        } catch (Exception e) {
            // Something went wrong while merging the new map

            Log.e(LOG_TAG, "An error occured while merging the new map", e);

            // The temp folder is removed on failure as well, so the next run starts empty.
            GOFileUtils.deleteHierarchy(new File(GOFileUtils.getTempMapPath(this)));

            mapManager.setState(2);
        } finally {
            // finally block to have a clean exit

            // Reload the maps and tell the open map screens
            GOMapManager.from(this).reset();
        }

    }

    /**
     * Resolves an entry name under baseFolder using canonical paths, and throws if the result
     * falls outside it. For example, "a/../../x" escapes and throws. The separator added to the
     * prefix keeps "/maps2/x" from matching the base "/maps".
     */
    private static File resolveEntryFile(String baseFolder, String entryName) throws IOException {
        File file = new File(baseFolder + File.separator + entryName);
        String basePath = new File(baseFolder).getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            throw new IOException("Zip entry outside of target folder: " + entryName);
        }
        return file;
    }

}
