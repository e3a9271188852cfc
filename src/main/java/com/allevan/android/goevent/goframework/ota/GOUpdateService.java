/*
 * Checks the server's published content versions against what is installed and installs whatever
 * is newer, the schedule first and then the data package. The data version lives in
 * GOSQLiteProvider's preferences file, next to the schedule's. Each step downloads the whole file
 * into memory before unpacking it. Any exception ends the run and reports error() to
 * GOUpdateManager. A step that finished before the failure stays installed, and the next run
 * retries only what is still behind.
 */
package com.allevan.android.goevent.goframework.ota;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.root.GoeventApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Content update (OTA), started by GOUpdateManager with ACTION_SYNC. Reads the published versions
 * ({"schedule": N, "data": M}); a newer schedule (schedule.zip holding schedule.sql) is built into
 * schedule_N.sqlite, a newer data package (data-vM.zip) replaces the files in
 * GOFileUtils.getResourcesPath. After each install the managers reload and a local broadcast
 * ACTION_OTA tells the open screens (EXTRA_OTA_TYPE 0: schedule, 1: data); a last one with
 * EXTRA_OTA_FINISHED closes every run that ends without error. GOUpdateManager is told finish()
 * or error().
 */
public class GOUpdateService extends GCSyncService {

    private static final String LOG_TAG = GOUpdateService.class.getSimpleName();

    public static final String ACTION_OTA = "com.allevan.android.goevent.gcframework.action.OTA";
    public static final String EXTRA_OTA_TYPE = "com.allevan.android.goevent.gcframework.extra.OTA_TYPE";
    public static final String EXTRA_OTA_FINISHED = "com.allevan.android.goevent.gcframework.extra.EXTRA_OTA_FINISHED";

    /**
     * Values of EXTRA_OTA_TYPE, sent after each install.
     */
    public static final int OTA_TYPE_SCHEDULE = 0;
    public static final int OTA_TYPE_DATA = 1;

    /** Version of the data files shipped under assets/data. */
    public static final int BUNDLED_IMAGES_VERSION = 1;
    /** The installed data package's version, recorded beside the schedule's. */
    private static final String KEY_IMAGES_VERSION = "images_version";

    /**
     * Entry looked up by exact name inside schedule.zip; the zip's other entries are ignored.
     */
    private static final String SCHEDULE_SCRIPT = "schedule.sql";

    public GOUpdateService() {
        super(LOG_TAG);
    }

    /**
     * Read from GOSQLiteProvider, which records the schedule version it last installed.
     */
    public static int getCurrentDatabaseVersion(Context context) {
        return GOSQLiteProvider.getDatabaseVersion(context);
    }

    /**
     * With nothing recorded, this falls back to BUNDLED_IMAGES_VERSION, so only a package numbered
     * above 1 is downloaded.
     */
    public static int getCurrentImagesVersion(Context context) {
        return context.getSharedPreferences(GOSQLiteProvider.PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getInt(KEY_IMAGES_VERSION, BUNDLED_IMAGES_VERSION);
    }

    /**
     * Records the bundled data version, for the first start after an app update has removed the
     * downloaded files.
     */
    public static void initialiseImagesVersionToBundleVersion(Context context) {
        // apply() writes in the background; reads through the same preferences object see the
        // value at once.
        context.getSharedPreferences(GOSQLiteProvider.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt(KEY_IMAGES_VERSION, BUNDLED_IMAGES_VERSION).apply();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // optInt gives 0 for a missing key, so that part is skipped whenever the installed
            // version is 0 or more.
            JSONObject versions = new JSONObject(new String(download(GOWebServiceUtils.OTA_PATH_FILE_VERSION), "UTF-8"));
            int scheduleVersion = versions.optInt("schedule", 0);
            int dataVersion = versions.optInt("data", 0);
            boolean installed = false;

            // Example: installed schedule 4, published 5; schedule.zip is downloaded, its
            // schedule.sql decoded as UTF-8 and installed as version 5.
            if (scheduleVersion > getCurrentDatabaseVersion(this)) {
                String script = new String(unzipEntry(download(GOWebServiceUtils.OTA_PATH_FILE_SCHEDULE_ZIP), SCHEDULE_SCRIPT), "UTF-8");
                // A false result becomes an exception, so the catch reports error() and the data
                // step does not run.
                if (!GOSQLiteProvider.getInstance(this).install(scheduleVersion, script)) {
                    throw new IOException("schedule " + scheduleVersion + " not installed");
                }
                installed(OTA_TYPE_SCHEDULE);
                installed = true;
            }

            if (dataVersion > getCurrentImagesVersion(this)) {
                // Locale.US keeps the version's digits ASCII in the file name.
                installData(download(String.format(Locale.US, GOWebServiceUtils.OTA_PATH_FILE_DATA_ZIP_FORMAT, dataVersion)));
                // The version is recorded only after installData returns, so a failed unpack is
                // retried on the next run; commit() writes it before the broadcast goes out.
                getSharedPreferences(GOSQLiteProvider.PREFERENCES_NAME, MODE_PRIVATE).edit()
                        .putInt(KEY_IMAGES_VERSION, dataVersion).commit();
                installed(OTA_TYPE_DATA);
                installed = true;
            }

            // Reached only when each step either installed or had nothing newer.
            GOUpdateManager.from(this).finish();
            broadcast(new Intent(ACTION_OTA).putExtra(EXTRA_OTA_FINISHED, true));
        } catch (Exception e) {
            Log.e(LOG_TAG, "content update failed", e);
            GOUpdateManager.from(this).error();
        }
    }

    /**
     * Fetches with the service's shared client; any non-2xx status becomes an IOException carrying
     * the code and URL.
     */
    private byte[] download(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // try-with-resources closes the response after the body has been read in full.
        try (Response response = getHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Http error " + response.code() + " for " + url);
            }
            return response.body().bytes();
        }
    }

    private static byte[] unzipEntry(byte[] zip, String name) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Returns the first entry whose full path equals the name; an entry with that name
            // inside a folder does not match.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (entry.getName().equals(name)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(in, out);
                    return out.toByteArray();
                }
            }
        }
        // Reached when the archive holds no such entry.
        throw new IOException(name + " missing");
    }

    /**
     * Unzips the package into a folder beside the resources folder, then puts it in the place of
     * the old one.
     */
    private void installData(byte[] zip) throws IOException {
        File resources = new File(GOFileUtils.getResourcesPath(this));
        // The package is unpacked beside the live folder; leftovers from an earlier failed run are
        // cleared first.
        File temporary = new File(resources.getPath() + ".tmp");
        GOFileUtils.deleteHierarchy(temporary);
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                File file = new File(temporary, entry.getName());
                // Canonical paths resolve "..", so an entry such as "../x" that would land outside
                // the temporary folder stops the install before anything is written there.
                if (!file.getCanonicalPath().startsWith(temporary.getCanonicalPath() + File.separator)) {
                    throw new IOException("entry " + entry.getName() + " outside " + temporary);
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parents are created for each file, since an archive may list no folder entries
                // or list a file before its folder.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    copy(in, out);
                }
            }
        }
        // The old tree is removed only after the whole package has unpacked, so a broken archive
        // leaves the current resources untouched.
        GOFileUtils.deleteHierarchy(resources);
        if (!temporary.renameTo(resources)) {
            throw new IOException("cannot move " + temporary + " to " + resources);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // On a ZipInputStream, read returns -1 at the end of the current entry, so one call copies
        // exactly one entry.
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private void installed(int otaType) {
        ((GoeventApplication) getApplication()).flushManagers();
        broadcast(new Intent(ACTION_OTA).putExtra(EXTRA_OTA_TYPE, otaType));
    }

    private void broadcast(Intent intent) {
        // A local broadcast reaches only receivers registered in this app's process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
