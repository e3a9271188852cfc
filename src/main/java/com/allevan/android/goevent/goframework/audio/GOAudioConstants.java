/*
 * Holds the string keys for the audio service's broadcast actions, extras and arguments, plus the
 * audio source types and integer playback status codes. A player's notifyService stores
 * AudioStatus codes as its status, stores idle on end of track, and leaves the status as it was on
 * progress.
 */
package com.allevan.android.goevent.goframework.audio;

import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerDisplayMode;

public class GOAudioConstants {

    // Category

    public static final String CATEGORY_AUDIO_SERVICE = "com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE";

    // Actions

    public static final String ACTION_PLAYBACK_STATE_CHANGED = "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED";

    public static final String ACTION_PLAYBACK_PROGRESS = "com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS";

    public static final String ACTION_STREAMING_QOBUZ_POPUP = "com.allevan.android.goevent.gcframework.audio.action.STREAMING_QOBUZ_POPUP";

    public static final String ACTION_STREAMING_DEEZER_POPUP = "com.allevan.android.goevent.gcframework.audio.action.STREAMING_DEEZER_POPUP";

    // Extras

    public static final String EXTRA_SESSION_ID = "com.allevan.android.goevent.gcframework.audio.ID";

    public static final String EXTRA_STATUS = "com.allevan.android.goevent.gcframework.audio.STATUS";

    public static final String EXTRA_BUNDLE =	"com.allevan.android.goevent.gcframework.audio.BUNDLE";

    // Args

    public static final String ARGS_AUDIO_URL = "com.allevan.android.goevent.args.AUDIO_URL";

    public static final String ARGS_AUDIO_TYPE = "com.allevan.android.goevent.args.AUDIO_TYPE";

    public static final String ARGS_DEEZER_TRACKS = "com.allevan.android.goevent.args.DEEZER_TRACKS";

    public static final String ARGS_PROGRESS = "com.allevan.android.goevent.gcframework.audio.PROGRESS";

    public static final String ARGS_CURRENTLY_PLAYING = "com.allevan.android.goevent.args.PLAYING";

    /**
     * Each source carries a radio flag, which is true only for AudioTypeLive, AudioTypeDeezerLive
     * and AudioTypeDeezerArtistLive.
     */
    public enum AudioType {
        AudioTypeUnknown(false),
        AudioTypeLive(true),
        AudioTypePlaylist(false),
        AudioTypeSoundcloud(false),
        AudioTypeDeezerPlaylist(false),
        AudioTypeDeezerLive(true),
        AudioTypeDeezerArtistLive(true),
        AudioTypeSpotify(false),
        AudioTypeQobuz(false),
        AudioTypeAppleMusic(false),
        AudioTypeTidal(false);

        private boolean radio;

        AudioType(boolean isRadio) {
            this.radio = isRadio;
        }

        /**
         * Radio sources get the Radio display mode and all others get Playlist; for example
         * AudioTypeDeezerLive gives Radio and AudioTypeSpotify gives Playlist.
         */
        public AudioPlayerDisplayMode getPlayerMode() {
            if (radio) {
                return AudioPlayerDisplayMode.Radio;
            }
            return AudioPlayerDisplayMode.Playlist;
        }

        public boolean isRadio() {
            return this.radio;
        }
    }

    /**
     * These are the codes a player keeps as its status; PLAYING and WAITING are the two for which
     * a transient focus loss keeps audio focus.
     */
    public interface AudioStatus {
        int AUDIO_STATUS_IDLE = 0;
        int AUDIO_STATUS_PLAYING = 1;
        int AUDIO_STATUS_WAITING = 2;
        int AUDIO_STATUS_ERROR = 3;
    }

    /**
     * Values 5 and 6 stay clear of the stored codes 0 to 3, so a listener can tell an event from a
     * state by its value alone.
     */
    public interface AudioStatusExtended {
        int AUDIO_STATUS_PROGRESS = 5;
        int AUDIO_STATUS_END_OF_TRACK = 6;
    }
}
