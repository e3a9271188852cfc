/*
 * Exchanges a single form parameter for Spotify tokens by POSTing it to the given URL on a
 * background thread, then stores the tokens and expiry on the main thread and tells the listener.
 * doInBackground yields the parsed JSON, or null for any non-2xx reply or exception. onPostExecute
 * treats an empty access token as failure.
 */
package com.allevan.android.goevent.goframework.audio.spotify;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.util.GOUtils;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

final class TokenSwapTask extends AsyncTask<Void, Void, JSONObject> {

    final String paramKey;
    final String paramValue;
    final String url;
    final Context context;
    final GOSpotify.TokenSwapListener listener;

    TokenSwapTask(String paramKey, String paramValue, String url, Context context, GOSpotify.TokenSwapListener listener) {
        this.paramKey = paramKey;
        this.paramValue = paramValue;
        this.url = url;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        // Uses the shared client from GCSyncService; the body holds only paramKey=paramValue,
        // form-encoded.
        okhttp3.OkHttpClient client = GCSyncService.getHttpClient(context);
        FormBody formBody = new FormBody.Builder()
                .add(paramKey, paramValue)
                .build();
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // Only 2xx replies are parsed; anything else is closed and yields null, as does a body
            // that is not valid JSON.
            if (response.isSuccessful()) {
                return new JSONObject(response.body().string());
            }
            response.close();
        } catch (Exception ex) {
            Log.e("Token swap", "Exception", ex);
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject response) {
        super.onPostExecute(response);

        // Stays empty unless access_token is read, and that decides the listener call below; a
        // null response throws inside the try and so ends as a failure.
        String accessToken = "";
        try {
            accessToken = response.getString("access_token");
            // Example: an expires_in of 3600 gives now + 3,600,000 ms, and subtracting 300,000
            // below makes the token count as expired after 55 minutes.
            long expiresAt = System.currentTimeMillis() + response.getLong("expires_in") * 1000;
            // Anticipate the expiration of the access_token by 5 minutes
            expiresAt -= 300 * 1000;
            SharedPreferences.Editor editor = GOSpotify.getPreferences(context).edit();
            editor.putString(GOUtils.getSpotifyAccessToken(), accessToken)
                    .putLong(GOUtils.getSpotifyTokenExpiration(), expiresAt);
            // The refresh token is written only when present, so any stored one is left in place
            // otherwise.
            if (response.has("refresh_token")) {
                editor.putString(GOUtils.getSpotifyRefreshToken(), response.getString("refresh_token"));
            }
            // apply makes the values visible in memory at once but may write them to disk later.
            editor.apply();
        } catch (Exception ex) {
            Log.e("Token swap", "Exception", ex);
        }

        // Without a listener the tokens are still saved.
        if (listener != null) {
            if (TextUtils.isEmpty(accessToken)) {
                listener.onFailure();
            } else {
                listener.onSwapped();
            }
        }
    }
}
