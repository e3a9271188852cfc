package com.allevan.android.goevent.modules.musicquiz;

import android.app.Activity;
import android.content.Intent;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer;
import com.allevan.android.goevent.modules.base.audio.AudioUtils;

/**
 * Where the quiz's tracks come from, chosen by the quiz URL (a Deezer or SoundCloud playlist):
 * the service that loads them and the logo shown with the game.
 */
public abstract class QuizAudioTrackProvider {

    final String url;

    QuizAudioTrackProvider(String url) {
        this.url = url;
    }

    /**
     * The provider for a Deezer or SoundCloud URL; null for any other.
     */
    public static QuizAudioTrackProvider providerForUrl(String url) {
        switch (new GOLinkRecognizer().getFastAudioLinkType(url)) {
            case DEEZER:
                return new DeezerTrackProvider(url);
            case SOUNDCLOUD:
                return new SoundcloudTrackProvider(url);
            default:
                return null;
        }
    }

    abstract AudioType getAudioType();

    /**
     * Design image name of the provider's logo.
     */
    public abstract String getImageLogo();

    /**
     * Starts the service that loads the playlist's tracks.
     */
    public Intent getSyncingIntent(Activity activity) {
        return AudioUtils.getSyncingIntent(activity, getAudioType(), url);
    }

    public static class DeezerTrackProvider extends QuizAudioTrackProvider {

        DeezerTrackProvider(String url) {
            super(url);
        }

        @Override
        AudioType getAudioType() {
            return AudioType.AudioTypeDeezerPlaylist;
        }

        @Override
        public String getImageLogo() {
            return "deezer_header";
        }
    }

    public static class SoundcloudTrackProvider extends QuizAudioTrackProvider {

        SoundcloudTrackProvider(String url) {
            super(url);
        }

        @Override
        AudioType getAudioType() {
            return AudioType.AudioTypeSoundcloud;
        }

        @Override
        public String getImageLogo() {
            return "soundcloud_logo_small";
        }
    }
}
