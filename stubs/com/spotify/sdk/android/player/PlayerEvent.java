// Stand-in for the Spotify Android player SDK (not served from Maven Central; it needs Spotify's
// sign-in and streaming service): playback events.
package com.spotify.sdk.android.player;

public enum PlayerEvent {
    kSpPlaybackNotifyPlay,
    kSpPlaybackNotifyPause,
    kSpPlaybackNotifyAudioDeliveryDone,
    kSpPlaybackNotifyLostPermission
}
