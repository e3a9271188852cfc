/*
 * Builds the two form-encoded POST requests the favorites services send: one uploads pending
 * favorite actions, the other fetches friends' favorites. Both read the user's project id from
 * GOAccountManager into a URL template using Locale.US, so the number is formatted with ASCII
 * digits. Both also send the account's user JSON as auth_token. The requests are only built here;
 * the calling services execute them.
 */
package com.allevan.android.goevent.modules.base.favorites;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Request;

public class FavoriteRequestHelper {
    /**
     * When sendShareFavorites is true the current sharing setting is sent as share_favorites, "1"
     * or "0"; when false the field is left out of the form entirely.
     */
    public static Request buildSyncRequest(Context context, boolean sendShareFavorites) {
        GOAccountManager accountManager = GOAccountManager.from(context);
        int projectId = accountManager.getUserProjectId();
        String url = String.format(
                Locale.US,
                GOWebServiceUtils.GC_ACCOUNT_FAVORITES_UPDATE,
                projectId
        );

        FormBody.Builder builder = new FormBody.Builder();

        final GOAccountManager goAccountManager = GOAccountManager.from(context);
        builder.add("auth_token", goAccountManager.getGCUserJSON());
        if (sendShareFavorites) {
            builder.add("share_favorites", accountManager.isFavoriteSharingEnabled() ? "1" : "0");
        }
        builder.add("auth_type", "facebook-mobile");
        builder.add("callback", "1");

        // Add new Favourites action if needed
        String dataJSONString = accountManager.computeFavoriteActionsJSON();
        // A null result, meaning nothing to report, is sent as an empty JSON array "[]", so the
        // data field is always present in the form.
        builder.add("data", (dataJSONString != null ? dataJSONString : "[]"));
        return new Request.Builder().url(url).post(builder.build()).build();
    }


    /**
     * Sends only the two auth fields, with no data payload.
     */
    public static Request buildFriendsFavorite(Context context) {
        GOAccountManager accountManager = GOAccountManager.from(context);
        int projectId = accountManager.getUserProjectId();
        String url = String.format(
                Locale.US,
                GOWebServiceUtils.GC_ACCOUNT_FRIENDS_FAVORITES,
                projectId
        );

        FormBody.Builder builder = new FormBody.Builder();

        final GOAccountManager goAccountManager = GOAccountManager.from(context);
        builder.add("auth_token", goAccountManager.getGCUserJSON());
        builder.add("auth_type", "facebook-mobile");
        return new Request.Builder().url(url).post(builder.build()).build();
    }
}
