// Stand-in for the Spotify Android authentication library (not served from Maven Central; its
// login screen needs Spotify's accounts service): no login screen opens, so no result comes back,
// and a result handed in reads as empty.
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public final class AuthenticationClient {

    private AuthenticationClient() {
    }

    /** The real library opens Spotify's login screen here; there is none to open. */
    public static void openLoginActivity(Activity activity, int requestCode, AuthenticationRequest request) {
        Log.i("AuthenticationClient", "Spotify login is not available here");
    }

    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null);
    }
}
