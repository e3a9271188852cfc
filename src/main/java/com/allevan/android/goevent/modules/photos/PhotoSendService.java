/*
 * Uploads one photo per queued intent as a multipart POST to an album endpoint and reports
 * progress and outcome through one notification id. onHandleIntent sets up the notification
 * manager and an ongoing progress notification. It then builds the request around a
 * CountingFileRequestBody whose callbacks arrive in transferred(). When the call ends,
 * showFeedbackNotification replaces the progress notification with a success or failure text and
 * broadcasts that text. The fields notificationManager, progressBuilder, startTime and totalBytes
 * are shared between onHandleIntent and transferred(), so they must be set before execute() starts
 * sending bytes.
 */
package com.allevan.android.goevent.modules.photos;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.util.CountingFileRequestBody;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.goframework.util.Time;

import java.io.File;
import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PhotoSendService extends IntentService implements CountingFileRequestBody.ProgressListener {
    public static final String EXTRA_PHOTO_PATH = "com.allevan.android.goevent.extra.EXTRA_PHOTO_PATH";
    public static final String EXTRA_ALBUM_ID = "com.allevan.android.goevent.extra.EXTRA_ALBUM_ID";
    public static final String EXTRA_PHOTO_TITLE = "com.allevan.android.goevent.extra.EXTRA_PHOTO_TITLE";
    public static final String EXTRA_PHOTO_COPYRIGHT = "com.allevan.android.goevent.extra.EXTRA_PHOTO_COPYRIGHT";

    private static final String TAG = PhotoSendService.class.getSimpleName();

    private Handler handler = new Handler();
    private NotificationManager notificationManager;
    private NotificationCompat.Builder progressBuilder;
    /**
     * Start of the current throttle window; transferred() refreshes the notification only once
     * more than Time.GD_SECOND has passed since it, then moves the window forward.
     */
    private long startTime;
    /**
     * Divisor for the percentage in transferred(); assigned from the built multipart body before
     * the call runs.
     */
    private long totalBytes = 0;

    public PhotoSendService() {
        super(TAG);
    }

    /**
     * Posts an auto-cancelling notification under the same id as the progress notification, so it
     * takes the progress notification's place. It then broadcasts the same text so a listener of
     * ACTION_PHOTO_SEND can show it too.
     */
    private void showFeedbackNotification(String text) {
        Notification notification = new NotificationCompat.Builder(this,
                Constants.Channel.Photo.getChannelId(getApplicationContext()))
                .setSmallIcon(R.drawable.ic_stat_bar)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setTicker(text)
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0))
                .build();

        notificationManager.notify(51966, notification);

        Intent intent = new Intent("com.allevan.android.goevent.modules.photos.actions.ACTION_PHOTO_SEND");
        intent.putExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_SENT_FEEDBACK_TEXT", text);
        sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Must be assigned before showProgressNotification() and before any transferred()
        // callback, because both notify through it.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        showProgressNotification();

        String path = intent.getStringExtra(EXTRA_PHOTO_PATH);

        // Build post url
        String url = String.format(Locale.US, GOWebServiceUtils.PICTURE_PATH_POST_ALBUM_PICTURE, intent.getStringExtra(EXTRA_ALBUM_ID), "");

        // Starts true and flips to false on a response body without "OK" or on any exception.
        boolean isPictureUploaded = true;

        try {
            File file = new File(path);

            RequestBody fileRequestBody = new CountingFileRequestBody(file, "image/jpeg", this);
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("image", file.getName(), fileRequestBody)
                    .addFormDataPart("title", intent.getStringExtra(EXTRA_PHOTO_TITLE))
                    .addFormDataPart("copyright", intent.getStringExtra(EXTRA_PHOTO_COPYRIGHT))
                    .build();

            totalBytes = requestBody.contentLength();
            // Opens the first throttle window, so the first percentage update comes one interval
            // after sending starts.
            startTime = System.currentTimeMillis();

            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            Log.i(TAG, "Photo upload : about to execute");
            // Synchronous call; IntentService runs onHandleIntent on its worker thread, so
            // blocking here does not touch the UI thread.
            Response response = GCSyncService.getHttpClient(this).newCall(request).execute();
            Log.i(TAG, "Photo upload : executed");
            Log.i(TAG, "Photo upload : response code: " + response.code());
            String result = response.body().string();

            // Success is judged only by the body text, not by the status code, which is just
            // logged: a 200 response whose body lacks "OK" still counts as a failure.
            if (!result.contains("OK")){
                isPictureUploaded = false;
            }
        }
        catch (Exception e) {
            // Any error lands here, from a missing file to a network failure, and the user sees
            // the failure text.
            isPictureUploaded = false;
            Log.e(TAG, "An error occured while sending photos", e);
        }

        if (isPictureUploaded) {
            showFeedbackNotification(GOTextManager.from(this).getString(102414));

            // Metrics are sent only after a successful upload.
            GOMetricsManager.from(this).sendSocial("gomanager", "share_media", String.format(Locale.US, "/media/album/%s/post", intent.getStringExtra(EXTRA_ALBUM_ID)));
            Bundle data = new Bundle();
            data.putString("event_service", "gomanager");
            data.putString("event_type", GOMetricsManager.userMetricsShareTypeForAction("share_media"));
            data.putString("event_identifier", null);
            GOMetricsManager.from(this).sendUserEvent("share", data);
        }
        else {
            showFeedbackNotification(GOTextManager.from(this).getString(102420));
        }

    }



    @Override
    public void transferred(long num) {
        long current = System.currentTimeMillis();
        if (current - startTime > Time.GD_SECOND) {
            startTime = current;
            final int percent = (int) (((num * 100) / totalBytes));
            progressBuilder.setContentText(String.format(Locale.US, "%d%%", percent));
            progressBuilder.setProgress(100, percent, false);
            notificationManager.notify(51966, progressBuilder.build());
        }
    }

    /**
     * Starts with an indeterminate bar at "0%". The builder is kept in progressBuilder so that
     * transferred() can update the same notification rather than build a new one.
     */
    private void showProgressNotification() {
        progressBuilder = new NotificationCompat.Builder(this,
                Constants.Channel.Photo.getChannelId(getApplicationContext()))
                .setSmallIcon(R.drawable.ic_stat_bar)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setContentTitle(GOTextManager.from(this).getString(121))
                .setContentText(String.format(Locale.US, "%d%%", 0))
                .setProgress(100, 0, true)
                .setTicker(GOTextManager.from(this).getString(121))
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(), 0));

        notificationManager.notify(51966, progressBuilder.build());
    }
}
