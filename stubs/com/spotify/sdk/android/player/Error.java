// Stand-in for the Spotify Android player SDK (not served from Maven Central; it needs Spotify's
// sign-in and streaming service): what went wrong.
package com.spotify.sdk.android.player;

public enum Error {
    kSpErrorFailed
}
