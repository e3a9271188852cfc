package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Apple Music links: https://music.apple.com/CC/TYPE/NAME/ID (or itunes.apple.com), TYPE being
 * album, artist, song or playlist; an album link with ?i=ID points at one of its songs.
 */
public class AppleMusicUtils {

    private static final Pattern LINK = Pattern.compile("^https?://(music|itunes)\\.apple\\.com/(?:([a-z]{2})/)?(album|artist|song|playlist)/(?:[^/?#]+/)?([^/?#]+)/?(?:\\?(?:.*&)?i=(\\d+))?.*$");

    enum Kind {
        ALBUM, ARTIST, SONG, PLAYLIST
    }

    /** The text for a link to listen to, after what it points at; null for other links. */
    public String getDefaultTitle(String url, Context context) {
        Kind kind = getKind(url);
        if (kind == null) {
            return null;
        }
        switch (kind) {
            case ALBUM:
                return GOTextManager.from(context).getString(503014);
            case PLAYLIST:
                return GOTextManager.from(context).getString(503015);
            case SONG:
                return GOTextManager.from(context).getString(503016);
            default:
                return GOTextManager.from(context).getString(503017);
        }
    }

    /** What the link points at (an album link with ?i= is a song), or null. */
    static Kind getKind(String url) {
        Matcher matcher = match(url);
        if (matcher == null) {
            return null;
        }
        if (matcher.group(5) != null) {
            return Kind.SONG;
        }
        return Kind.valueOf(matcher.group(3).toUpperCase(java.util.Locale.US));
    }

    /** The id of what the link points at (the song's for an album link with ?i=), or null. */
    static String getId(String url) {
        Matcher matcher = match(url);
        if (matcher == null) {
            return null;
        }
        return matcher.group(5) != null ? matcher.group(5) : matcher.group(4);
    }

    /** The store country of the link ("us" if it names none). */
    static String getCountry(String url) {
        Matcher matcher = match(url);
        return matcher != null && matcher.group(2) != null ? matcher.group(2) : "us";
    }

    private static Matcher match(String url) {
        if (url == null) {
            return null;
        }
        Matcher matcher = LINK.matcher(url);
        return matcher.matches() ? matcher : null;
    }
}
