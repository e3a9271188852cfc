package com.allevan.android.goevent.goframework.audio.spotify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;
import com.allevan.android.goevent.goframework.util.Time;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's Spotify session: login through the Spotify authentication library, the code swapped
 * for tokens on the token swap server, tokens kept in the "goevent" preferences (where
 * GOSpotifyPlayer reads the access token) and refreshed there when they expire.
 */
public class GOSpotify {

    private static final String LOG_TAG = "GOSpotify";

    private static final String CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
    private static final String REDIRECT_URI = "YOUR_SPOTIFY_REDIRECT_URI";

    /**
     * What the app asks of the account: the profile (UserFetchTask), playback (GOSpotifyPlayer)
     * and the top artists (SpotifyTopTask).
     */
    private static final String[] SCOPES = new String[] {"user-read-private", "user-read-email", "streaming", "user-top-read"};

    private static final int LOGIN_REQUEST_CODE = 4512;

    /**
     * The project the token swap server holds the client secret for.
     */
    private static final String PROJECT = "acme-event-2019";

    private static final String ME_URL = "https://api.spotify.com/v1/me";

    /**
     * Told how a token swap or refresh ended.
     */
    public interface TokenSwapListener {
        void onSwapped();

        void onFailure();
    }

    public static SharedPreferences getPreferences(Context context) {
        return new SecureSharedPreferences(GOUtils.SHARED_PREFS, context);
    }

    /**
     * True when there is an access token and its (early) expiry time has not come yet.
     */
    public static boolean isTokenValid(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return !TextUtils.isEmpty(preferences.getString(GOUtils.getSpotifyAccessToken(), ""))
                && System.currentTimeMillis() < preferences.getLong(GOUtils.getSpotifyTokenExpiration(), 0);
    }

    public static boolean canRefreshToken(Context context) {
        return !TextUtils.isEmpty(getPreferences(context).getString(GOUtils.getSpotifyRefreshToken(), ""));
    }

    /**
     * Gets a new access token for the stored refresh token.
     */
    public static void refreshToken(Context context, TokenSwapListener listener) {
        String refreshToken = getPreferences(context).getString(GOUtils.getSpotifyRefreshToken(), "");
        new TokenSwapTask("refresh_token", refreshToken,
                String.format(Locale.US, GOWebServiceUtils.SPOTIFY_TOKEN_REFRESH_FORMAT, PROJECT),
                context, listener).execute();
    }

    /**
     * Opens the Spotify login; the result comes back to the activity's onActivityResult, to be
     * handed to onLoginActivityResult.
     */
    public static void login(Activity activity) {
        AuthenticationRequest request = new AuthenticationRequest.Builder(CLIENT_ID, AuthenticationResponse.Type.CODE, REDIRECT_URI)
                .setScopes(SCOPES)
                .build();
        AuthenticationClient.openLoginActivity(activity, LOGIN_REQUEST_CODE, request);
    }

    public static void logout(Context context) {
        getPreferences(context).edit()
                .remove(GOUtils.getSpotifyAccessToken())
                .remove(GOUtils.getSpotifyTokenExpiration())
                .remove(GOUtils.getSpotifyRefreshToken())
                .remove(GOUtils.getSpotifyIsPremium())
                .apply();
    }

    /**
     * Swaps the code of a successful login for tokens, then fetches the user; the listener hears
     * the end of it. Results of other requests are ignored.
     */
    public static void onLoginActivityResult(Context context, int requestCode, int resultCode, Intent intent, GOSpotifyListener listener) {
        if (requestCode != LOGIN_REQUEST_CODE) {
            return;
        }
        AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, intent);
        if (response.getType() == AuthenticationResponse.Type.CODE) {
            new TokenSwapTask("code", response.getCode(),
                    String.format(Locale.US, GOWebServiceUtils.SPOTIFY_TOKEN_SWAP_FORMAT, PROJECT),
                    context, new TokenSwapCallback(context, listener)).execute();
        } else {
            listener.onConnectionFailed(0);
        }
    }

    /**
     * A request to the Spotify Web API carrying the stored access token (none without a context).
     */
    public static Request.Builder getAuthenticatedRequest(String url, Context context) {
        Request.Builder builder = new Request.Builder().url(url);
        if (context != null) {
            builder.header("Authorization", "Bearer " + getPreferences(context).getString(GOUtils.getSpotifyAccessToken(), ""));
        }
        return builder;
    }

    public static boolean isPlaylistUrl(String url) {
        return isUrlOfType(url, "playlist");
    }

    public static boolean isArtistUrl(String url) {
        return isUrlOfType(url, "artist");
    }

    public static boolean isAlbumUrl(String url) {
        return isUrlOfType(url, "album");
    }

    public static boolean isTrackUrl(String url) {
        return isUrlOfType(url, "track");
    }

    /**
     * Spotify URIs ("spotify:playlist:id", "spotify:user:name:playlist:id") and links
     * ("https://open.spotify.com/playlist/id").
     */
    private static boolean isUrlOfType(String url, String type) {
        if (url == null) {
            return false;
        }
        if (url.startsWith("spotify:")) {
            return url.contains(":" + type + ":");
        }
        return url.matches("https?://(open|play)\\.spotify\\.com/.*") && url.contains("/" + type + "/");
    }

    /**
     * Fetches the logged-in user's profile and keeps whether the account is premium.
     */
    static class UserFetchTask extends AsyncTask<Void, Void, GOSpotifyUser> {

        private final Context context;
        private final GOSpotifyListener listener;
        private int error;

        UserFetchTask(Context context, GOSpotifyListener listener) {
            this.context = context.getApplicationContext();
            this.listener = listener;
        }

        @Override
        protected GOSpotifyUser doInBackground(Void... params) {
            try {
                Response response = GCSyncService.getHttpClient(context).newCall(getAuthenticatedRequest(ME_URL, context).build()).execute();
                error = response.code();
                if (!response.isSuccessful()) {
                    response.close();
                    return null;
                }
                JSONObject json = new JSONObject(response.body().string());
                return new GOSpotifyUser(json.optString(GOSpotifyUser.JSONNodes.ID, null),
                        json.optString(GOSpotifyUser.JSONNodes.URI, null),
                        json.optString(GOSpotifyUser.JSONNodes.EMAIL, null),
                        json.optString(GOSpotifyUser.JSONNodes.COUNTRY, null),
                        json.optString(GOSpotifyUser.JSONNodes.DISPLAY_NAME, null),
                        productFor(json.optString(GOSpotifyUser.JSONNodes.PRODUCT)));
            } catch (IOException | JSONException e) {
                Log.e(LOG_TAG, "User fetch failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(GOSpotifyUser user) {
            if (user == null) {
                listener.onConnectionFailed(error);
                return;
            }
            SharedPreferences preferences = getPreferences(context);
            preferences.edit().putBoolean(GOUtils.getSpotifyIsPremium(), user.product == GOSpotifyUser.SPTProduct.PREMIUM).apply();
            long expiration = preferences.getLong(GOUtils.getSpotifyTokenExpiration(), 0);
            listener.onConnectionSucceed((int) ((expiration - System.currentTimeMillis()) / Time.GD_SECOND));
        }

        private static GOSpotifyUser.SPTProduct productFor(String label) {
            for (GOSpotifyUser.SPTProduct product : GOSpotifyUser.SPTProduct.values()) {
                if (product.toString().equals(label)) {
                    return product;
                }
            }
            return GOSpotifyUser.SPTProduct.UNKNOWN;
        }
    }
}
