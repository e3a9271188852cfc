/*
 * Tells whether a URL is a SoundCloud set link by matching the whole string against one pattern.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud;

import java.util.regex.Pattern;

/**
 * SoundCloud links: a set (playlist) is https://soundcloud.com/USER/sets/NAME.
 */
public class SoundcloudUtils {

    private static final Pattern PLAYLIST = Pattern.compile("^https?://(www\\.|m\\.)?soundcloud\\.com/[^/?#]+/sets/[^/?#]+/?([?#].*)?$");

    public static boolean isPlaylistUrl(String url) {
        // Null gives false, and a link with a path segment after the set name fails, since
        // matches() needs the entire string to fit.
        return url != null && PLAYLIST.matcher(url).matches();
    }
}
