// Stand-in for the Deezer Android SDK (not served from Maven Central; it needs Deezer's sign-in
// and streaming service): builds the requests the app sends.
package com.deezer.sdk.network.request;

import android.os.Bundle;

public final class DeezerRequestFactory {

    private DeezerRequestFactory() {
    }

    public static DeezerRequest requestCurrentUserAddRadio(long radioId) {
        Bundle params = new Bundle();
        params.putString("radio_id", String.valueOf(radioId));
        return new DeezerRequest("user/me/radios", params);
    }

    public static DeezerRequest requestPlaylist(long playlistId) {
        return new DeezerRequest("playlist/" + playlistId, new Bundle());
    }
}
