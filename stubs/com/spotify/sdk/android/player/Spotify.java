// Stand-in for the Spotify Android player SDK (not served from Maven Central; it needs Spotify's
// sign-in and streaming service): hands out stand-in players; sign-in only works for the access token a test sets with
// setTestSession.
package com.spotify.sdk.android.player;

import java.util.HashMap;
import java.util.Map;

public final class Spotify {

    private static final Map<Object, SpotifyPlayer> players = new HashMap<>();
    static String testAccessToken;

    private Spotify() {
    }

    /** The player is returned at once; the observer hears it is ready later on the main thread. */
    public static SpotifyPlayer getPlayer(Config config, Object owner, SpotifyPlayer.InitializationObserver observer) {
        SpotifyPlayer player = new SpotifyPlayer(config, observer);
        synchronized (players) {
            players.put(owner, player);
        }
        return player;
    }

    public static void destroyPlayer(Object owner) {
        SpotifyPlayer player;
        synchronized (players) {
            player = players.remove(owner);
        }
        if (player != null) {
            player.shutdown();
        }
    }

    /** Stand-in only, for tests: sign-in succeeds for this access token (null: for none). */
    public static void setTestSession(String accessToken) {
        testAccessToken = accessToken;
    }
}
