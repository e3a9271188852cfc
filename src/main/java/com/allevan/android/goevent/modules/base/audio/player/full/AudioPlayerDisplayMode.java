package com.allevan.android.goevent.modules.base.audio.player.full;

/**
 * How the full player shows what plays: a live radio, or a playlist of tracks.
 */
public enum AudioPlayerDisplayMode {
    Radio,
    Playlist
}
