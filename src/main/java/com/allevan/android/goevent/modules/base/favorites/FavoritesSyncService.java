/*
 * Brings the local favorites in line with the server on the intent service's worker thread.
 * onHandleIntent reads a status receiver and the share flag from the intent, and logs in first
 * when no project id exists yet. It then either uploads pending favorite actions (also when
 * forced) or just fetches the server list. Both paths pass the response body and the
 * Gc-Reference-Date header to GOAccountManager and send code 0 to the receiver on success. Each of
 * onHandleIntent's three returns calls unlockFavoritesAfterSync first, including when login fails.
 */
package com.allevan.android.goevent.modules.base.favorites;

import android.content.Intent;
import android.os.ResultReceiver;
import android.util.Log;

import com.allevan.android.goevent.goframework.GOAccountService;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.IOException;
import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Intent service for synchronizing favorites
 */
public class FavoritesSyncService extends GOAccountService {

    private static final String TAG = FavoritesSyncService.class.getSimpleName();

    public static final String EXTRA_FORCE_SYNC = "extra_force_sync";
    public static final String EXTRA_SEND_SHARE_FAVORITES = "extra_send_share_favorites";

    /**
     * Replaced from each incoming intent and may be null, in which case no status is reported.
     */
    private ResultReceiver statusReceiver;
    private boolean sendShareFavorites;

    public FavoritesSyncService() {
        super(FavoritesSyncService.class.getSimpleName());
    }

    private void fetchFavoritesList() {
        final GOAccountManager accountManager = GOAccountManager.from(this);
        final int projectId = accountManager.getUserProjectId();

        FormBody.Builder builder = new FormBody.Builder();
        addBasePostParams(builder);

        Request request = new Request.Builder()
                .url(String.format(Locale.US, GOWebServiceUtils.GC_ACCOUNT_FAVORITES_LIST, projectId))
                .post(builder.build())
                .build();

        // With no positive project id the request is built but never sent.
        if (projectId > 0) {
            try {
                final Response response = getHttpClient().newCall(request).execute();
                try {
                if (!response.isSuccessful()) {
                    throw new RuntimeException("Http error " + response.code() + " " + response.message());
                }
                final String gcReferenceDate = response.header("Gc-Reference-Date", null);
                if (gcReferenceDate == null) {
                    throw new RuntimeException("Http no header returned from Gc-Reference-Date");
                }
                // The header holds seconds and is scaled to milliseconds, so "120" becomes 120000;
                // a non-numeric value throws NumberFormatException, which the catch below logs.
                final long referenceDate = Long.valueOf(gcReferenceDate) * 1000L;
                accountManager.onGCAccountServerFavoritesAnswer(response.body().string(), referenceDate);

                if (statusReceiver != null) {
                    statusReceiver.send(0, null);
                }
                } finally {
                    response.body().close();
                }
            } catch (Exception e) {
                Log.e(TAG, "exception", e);
            }
        }
    }

    private void uploadFavoriteActions() {
        final GOAccountManager accountManager = GOAccountManager.from(this);
        final int projectId = accountManager.getUserProjectId();
        if (projectId > 0) {
            try {
                // Unlike the fetch, this request body comes from FavoriteRequestHelper and carries
                // the pending actions and, when requested, the sharing flag.
                final Response response = getHttpClient().newCall(FavoriteRequestHelper.buildSyncRequest(this, sendShareFavorites)).
                        execute();
                try {
                if (!response.isSuccessful()) {
                    throw new RuntimeException("Http error " + response.code() + " " + response.message());
                }
                final String gcReferenceDate = response.header("Gc-Reference-Date", null);
                if (gcReferenceDate == null) {
                    throw new RuntimeException("Http no header returned from Gc-Reference-Date");
                }
                final long referenceDate = Long.valueOf(gcReferenceDate) * 1000L;
                accountManager.onGCAccountServerFavoritesAnswer(response.body().string(), referenceDate);

                if (statusReceiver != null) {
                    statusReceiver.send(0, null);
                }
                } finally {
                    response.body().close();
                }
            } catch (IOException ex) {
                Log.e(TAG, "exception", ex);
            } catch (JSONException ex) {
                Log.e(TAG, "exception", ex);
            } catch (RuntimeException ex) {
                Log.e(TAG, "exception", ex);
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The extra key must match the one the starting code used, or the receiver is null and no
        // status is sent.
        statusReceiver = (ResultReceiver) intent.getParcelableExtra("com.allevan.android.goevent.util.GCSyncService.STATUS_RECEIVER");
        sendShareFavorites = intent.getBooleanExtra(EXTRA_SEND_SHARE_FAVORITES, false);

        final GOAccountManager accountManager = GOAccountManager.from(this);
        // A project id of -1 means there is no server login yet: without a connected GOFacebook
        // session, or when doGCLogin fails, the lock is released and nothing is synced.
        if (accountManager.getUserProjectId() == -1) {
            if (GOFacebook.from(this).isConnected() == false) {
                accountManager.unlockFavoritesAfterSync();
                return;
            }

            boolean success = doGCLogin();
            if (!success) {
                accountManager.unlockFavoritesAfterSync();
                return;
            }
        }
        // Pending local actions take priority and are uploaded; the upload's response also
        // refreshes the list. A plain fetch runs only when nothing is pending and the force flag
        // is absent.
        if (GOAccountManager.from(this).hasFavoriteActionsToSync() || intent.getBooleanExtra(EXTRA_FORCE_SYNC, false)) {
            uploadFavoriteActions();
        } else {
            fetchFavoritesList();
        }
        // Reached after either branch, including when the request failed and was only logged.
        accountManager.unlockFavoritesAfterSync();
    }
}
