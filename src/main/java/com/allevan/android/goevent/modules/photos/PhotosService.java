/*
 * Background sync that downloads an album's photo list and hands it to PhotosHandler, which writes
 * it through the content resolver. An optional ResultReceiver in the intent gets STATUS_RUNNING
 * first. It then gets STATUS_FINISHED after parsing, or STATUS_ERROR with a description on a
 * non-successful response or any thrown error. The HTTP client comes from GCSyncService.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.InputStream;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * PhotosService takes care of fetching the photos for an album and load them to the database.
 */
public class PhotosService extends GCSyncService {

    /**
     * Mandatory
     */
    public static final String EXTRA_ALBUM_ID = "com.allevan.android.goevent.extra.ALBUM_ID";
    /**
     * Mandatory
     */
    public static final String EXTRA_ALBUM_GOEVENT_ID = "com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID";

    /**
     * Serves both as the service name passed to the superclass and as the log tag.
     */
    private static final String TAG = "PhotosService";

    public PhotosService() {
        super(TAG);
    }

	@Override
    protected void onHandleIntent(Intent intent) {
        // The receiver is optional, so every status send below is guarded by a null check.
        ResultReceiver statusReceiver = (ResultReceiver) intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");

        if (statusReceiver != null) {
            statusReceiver.send(GCSyncService.STATUS_RUNNING, Bundle.EMPTY);
        }

        // The URL template is filled with the album's goevent id, the language from
        // GOLocaleManager passed through Integer.valueOf, and an empty string.
        String url = String.format(Locale.US, GOWebServiceUtils.PICTURE_PATH_GET_ALBUM_PICTURES, intent.getStringExtra(EXTRA_ALBUM_GOEVENT_ID), Integer.valueOf(GOLocaleManager.Companion.from(this).getLanguage()), "");

        Request request = new Request.Builder().url(url).build();

        try {
            // execute blocks until the response arrives.
            Response response = getHttpClient().newCall(request).execute();

            // A non-successful status, for example 404, is reported as "Http error 404". The
            // response is closed first because its body is never read.
            if (!response.isSuccessful()) {
                Bundle extras = new Bundle();

                extras.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", "Http error " + response.code());
                response.close();
                if (statusReceiver != null) {
                    statusReceiver.send(GCSyncService.STATUS_ERROR, extras);
                }
                return;
            }

            ResponseBody body = response.body();
            InputStream inputStream = body.byteStream();
            // Rows are tied to the internal album id, which is -1 if the extra is missing.
            PhotosHandler handler = new PhotosHandler(intent.getIntExtra(EXTRA_ALBUM_ID, -1));
            try {
                handler.parseAndApply(inputStream, getContentResolver());
            } finally {
                body.close();
            }

            if (statusReceiver != null) {
                statusReceiver.send(GCSyncService.STATUS_FINISHED, Bundle.EMPTY);
            }
        } catch (Throwable e) {
            if (statusReceiver != null) {
                Log.e(TAG, "An error occured while retrieving photos", e);
                Bundle extras = new Bundle();

                extras.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", e.toString());
                statusReceiver.send(GCSyncService.STATUS_ERROR, extras);
            }
        }
    }
}
