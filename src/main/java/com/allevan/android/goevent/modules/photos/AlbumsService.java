/*
 * Runs one album sync: it fetches the album list for the current language over HTTP and hands the
 * body stream to AlbumsHandler, which parses it and writes through the content resolver. Running,
 * finished or error status is sent to an optional ResultReceiver taken from the intent.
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

public class AlbumsService extends GCSyncService {
    private final static String logTag = "AlbumsService";

    public AlbumsService() {
        super(logTag);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");
        if (receiver != null) {
            receiver.send(GCSyncService.STATUS_RUNNING, Bundle.EMPTY);
        }

        // The format receives the current language and an empty string as its two arguments;
        // Locale.US keeps the formatting independent of the device locale.
        String urlString = String.format(Locale.US, GOWebServiceUtils.PICTURE_PATH_GET_ALBUMS, GOLocaleManager.Companion.from(this).getLanguage(), "");

        Log.i(logTag, "API URL : " + urlString);

        Request request = new Request.Builder()
                .url(urlString)
                .build();

        try {
            Response response = getHttpClient().newCall(request).execute();
            if (!response.isSuccessful()) {
                // The unsuccessful response is closed before returning so its connection is
                // released, and the error bundle carries the HTTP status, for example Http error
                // 404.
                response.close();
                Bundle bundle = new Bundle();
                bundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", "Http error " + response.code());
                if (receiver != null) {
                    receiver.send(GCSyncService.STATUS_ERROR, bundle);
                }

                return;
            }

            ResponseBody responseBody = response.body();
            InputStream content = responseBody.byteStream();

            try {
                AlbumsHandler albumsHandler = new AlbumsHandler();
                albumsHandler.parseAndApply(content, getContentResolver());
            } finally {
                // Closed only after parsing has finished with the stream, or has failed.
                responseBody.close();
            }

            if (receiver != null)
                receiver.send(GCSyncService.STATUS_FINISHED, Bundle.EMPTY);

        } catch (Throwable th) {
            // Any failure ends here, including one thrown while parsing. It is logged and reported
            // only when a receiver was supplied; otherwise the sync ends with no report.
            if (receiver != null) {
                Log.e(logTag, "An error occured while retrieving albums", th);
                Bundle bundle = new Bundle();
                bundle.putString("com.allevan.android.goevent.util.GCSyncService.ERROR_DESCRIPTION", th.toString());
                receiver.send(GCSyncService.STATUS_ERROR, bundle);
            }
        }
    }
}
