// Stand-in for the Deezer Android SDK (not served from Maven Central; it needs Deezer's sign-in
// and streaming service): keeps the signed-in session's access token in the app's preferences.
package com.deezer.sdk.network.connect;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

    private static final String PREFS = "deezer-session";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    public void save(DeezerConnect connect, Context context) {
        prefs(context).edit().putString(KEY_ACCESS_TOKEN, connect.getAccessToken()).apply();
    }

    public void restore(DeezerConnect connect, Context context) {
        connect.setAccessToken(prefs(context).getString(KEY_ACCESS_TOKEN, null));
    }

    public void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
