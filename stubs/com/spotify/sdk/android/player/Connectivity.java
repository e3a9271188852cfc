// Stand-in for the Spotify Android player SDK (not served from Maven Central; it needs Spotify's
// sign-in and streaming service): the network state told to the player.
package com.spotify.sdk.android.player;

public enum Connectivity {
    OFFLINE,
    ONLINE;

    /** networkType is a ConnectivityManager TYPE_ constant of a connected network. */
    public static Connectivity fromNetworkType(int networkType) {
        return ONLINE;
    }
}
