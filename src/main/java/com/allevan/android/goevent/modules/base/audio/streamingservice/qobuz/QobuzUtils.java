package com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Qobuz links (https://open.qobuz.com/TYPE/ID, https://play.qobuz.com/TYPE/ID or
 * https://www.qobuz.com/xx-xx/TYPE/name/ID, TYPE being playlist, album or track), and whether the
 * Qobuz popup is still to come in this run of the app.
 */
public class QobuzUtils {

    private static final String LINK = "^https?://([a-z]+\\.)?qobuz\\.com/(?:[a-z]{2}-[a-z]{2}/)?%s/(?:[^/?#]+/)?([0-9A-Za-z]+)/?([?#].*)?$";
    private static final Pattern PLAYLIST = Pattern.compile(String.format(LINK, "playlist"));
    private static final Pattern ALBUM = Pattern.compile(String.format(LINK, "album"));
    private static final Pattern TRACK = Pattern.compile(String.format(LINK, "track"));

    private static volatile boolean isFirstQobuzPopup = true;

    public static boolean isPlaylistUrl(String url) {
        return getId(PLAYLIST, url) != null;
    }

    public static boolean isAlbumUrl(String url) {
        return getId(ALBUM, url) != null;
    }

    public static boolean isTrackUrl(String url) {
        return getId(TRACK, url) != null;
    }

    public static boolean isFirstQobuzPopup() {
        return isFirstQobuzPopup;
    }

    public static void setIsFirstQobuzPopup(boolean first) {
        isFirstQobuzPopup = first;
    }

    /** The id of a Qobuz playlist, album or track link, or null. */
    static String getId(Pattern pattern, String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = pattern.matcher(url);
        return matcher.matches() ? matcher.group(2) : null;
    }

    static String getPlaylistId(String url) {
        return getId(PLAYLIST, url);
    }

    static String getAlbumId(String url) {
        return getId(ALBUM, url);
    }

    static String getTrackId(String url) {
        return getId(TRACK, url);
    }
}
