package com.allevan.android.goevent.goframework.audio.spotify;

/**
 * Told how a Spotify login ended.
 */
public interface GOSpotifyListener {

    /**
     * @param tokenExpirationSeconds seconds left before the access token expires
     */
    void onConnectionSucceed(int tokenExpirationSeconds);

    /**
     * @param error the HTTP status of the failed request, or 0 when there was no answer
     */
    void onConnectionFailed(int error);
}
