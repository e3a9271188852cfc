package com.allevan.android.goevent.goframework.audio;

/**
 * Helpers shared by the audio service and the player screens.
 */
public class GOAudioUtils {

    /**
     * The session id of the audio behind a URL: the same URL gives the same id on every run. A
     * null URL has no session and gives -1.
     */
    public static int getSessionID(String url) {
        return url != null ? url.hashCode() : -1;
    }

    /**
     * Appends a duration as minutes and seconds, e.g. 65000 ms gives "1:05".
     */
    public static void computeDuration(StringBuilder builder, long milliseconds) {
        long seconds = milliseconds / 1000;
        builder.append(seconds / 60).append(':');
        if (seconds % 60 < 10) {
            builder.append('0');
        }
        builder.append(seconds % 60);
    }
}
