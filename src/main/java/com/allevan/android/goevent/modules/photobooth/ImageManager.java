package com.allevan.android.goevent.modules.photobooth;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Where the photos taken in the app are written: the app's pictures folder on the shared storage
 * when there is one, or else a temporary file in the app's cache.
 */
public final class ImageManager {

    private ImageManager() {
    }

    /**
     * Whether the shared storage is there, and can be written when requireWriteAccess is true.
     */
    public static boolean hasStorage(Context context, boolean requireWriteAccess) {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return getPicturesDirectory(context) != null;
        }
        return !requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * The path of the JPEG of a photo taken at timestamp (ms), e.g. ".../Pictures/photo_1500000000000.jpg";
     * the folder is created if needed.
     */
    public static String getImagePath(Context context, long timestamp) {
        File directory = getPicturesDirectory(context);
        if (directory == null) {
            directory = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        directory.mkdirs();
        return new File(directory, String.format(Locale.US, "photo_%d.jpg", timestamp)).getAbsolutePath();
    }

    /**
     * A new empty JPEG file in the app's cache.
     */
    public static File getPhotoTempFile(Context context) throws IOException {
        return File.createTempFile("photo_", ".jpg", context.getCacheDir());
    }

    private static File getPicturesDirectory(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }
}
