// Stand-in for the Spotify Android player SDK (not served from Maven Central; it needs Spotify's
// sign-in and streaming service): plain data.
package com.spotify.sdk.android.player;

import android.content.Context;

public class Config {

    final String oauthToken;
    final String clientId;

    public Config(Context context, String oauthToken, String clientId) {
        this.oauthToken = oauthToken;
        this.clientId = clientId;
    }
}
