/*
 * Fetches the favorites of the user's friends in the background and reports the outcome to
 * GOAccountManager, passing either the response body or a failure call. No request is made when
 * favorite sharing is not activated or the project id is -1.
 */
package com.allevan.android.goevent.modules.base.favorites;

import android.content.Intent;

import com.allevan.android.goevent.goframework.GOAccountService;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;

import java.io.IOException;

import okhttp3.Response;

public class FriendsFavoritesService extends GOAccountService {

    private static final String TAG = FavoritesSyncService.class.getSimpleName();

    public FriendsFavoritesService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        GOAccountManager accountManager = GOAccountManager.from(this);

        if (accountManager.isFavoriteSharingActivated() == false ||
                accountManager.getUserProjectId() == -1) {

            accountManager.friendsFavoritesUpdateFailed();
            return;
        }
        try {
            Response response = getHttpClient().newCall(FavoriteRequestHelper.buildFriendsFavorite(this)).execute();
            // On success the body is handed over as a string; on an HTTP error the body is closed
            // unread before the failure is reported.
            if (response.isSuccessful()) {
                accountManager.friendsFavoritesUpdated(response.body().string());
            } else {
                response.body().close();
                accountManager.friendsFavoritesUpdateFailed();
            }
        } catch (IOException e) {
            e.printStackTrace();
            accountManager.friendsFavoritesUpdateFailed();
        }
    }
}
