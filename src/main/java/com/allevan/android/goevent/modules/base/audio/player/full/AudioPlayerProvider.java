package com.allevan.android.goevent.modules.base.audio.player.full;

/**
 * The service a full player plays from.
 */
public enum AudioPlayerProvider {
    Direct,
    Deezer,
    Spotify,
    Soundcloud,
    Qobuz,
    AppleMusic,
    Tidal
}
