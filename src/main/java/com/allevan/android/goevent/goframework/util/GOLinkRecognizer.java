/*
 * Classifies schedule links into LinkType values and turns them into Android intents. getLinkType
 * tests phone numbers first, then mail addresses, then the streaming hosts of
 * getFastAudioLinkType, then a chain of known hosts, and falls back to WEBSITE or OTHER_WEBSITE.
 * Host tests go through getHost and isOnDomain. sanitizeLink adds a missing scheme, and
 * getLinkIntent picks dial, send-to or view from the type. The websiteFound flag is the only
 * instance state and is shared by all getLinkType calls of one recognizer, so each object whose
 * links are read needs a fresh recognizer.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.manager.PartnerManager;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Tells what a link of the schedule (Link1..Link6 of artists, events, venues) points to: a social
 * network, a video or music site, a streaming service, a phone number, a mail address or a plain
 * website. One recognizer reads the links of one object: its first plain website is the official
 * one (WEBSITE), the next ones are OTHER_WEBSITE.
 */
public class GOLinkRecognizer {

    /**
     * getLinkType returns WEBSITE at most once per recognizer and OTHER_WEBSITE for each later
     * unknown link.
     */
    public enum LinkType {
        TWITTER,
        FACEBOOK,
        MY_SPACE,
        INSTAGRAM,
        OTHER_WEBSITE,
        TEL,
        MAIL,
        YOUTUBE,
        DAILYMOTION,
        VIMEO,
        BANDCAMP,
        BANDPAGE,
        BEATPORT,
        CULTUREBOX,
        LASTFM,
        MIXCLOUD,
        MUSICBRAINZ,
        NAPSTER,
        OPENAURA,
        PANDORA,
        REDBULLMUSICACADEMY,
        RESIDENTADVISOR,
        VEVO,
        WIKIPEDIA,
        ARTE_LIVE_WEB,
        WEBSITE,
        SOUNDCLOUD,
        DEEZER,
        SPOTIFY,
        QOBUZ,
        APPLEMUSIC,
        TIDAL
    }

    /**
     * The service that plays a track, which picks the player's views. The partner forms are used
     * when the app is built for that service's partnership.
     */
    public enum StreamingServiceType {
        AppleMusic,
        Direct,
        Spotify,
        SpotifyPartner,
        Deezer,
        DeezerPartner,
        Soundcloud,
        Qobuz,
        Tidal
    }

    /**
     * A bare number of at least three characters among digits, spaces, brackets, dots and dashes,
     * with an optional leading plus: "+33 (0)1 23.45" matches, "12" does not.
     */
    private static final Pattern TEL_NUMBER = Pattern.compile("^\\+?[0-9 ().-]{3,}$");
    private static final Pattern MAIL_ADDRESS = Pattern.compile("^[^@/\\s]+@[^@/\\s]+\\.[^@/\\s]+$");
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*:.*");

    /**
     * Set by the first link that matches no known host and never reset, so a reused recognizer
     * gives a second object no WEBSITE.
     */
    private boolean websiteFound;

    /**
     * The type of a link; OTHER_WEBSITE for a null or empty one.
     */
    public LinkType getLinkType(String url) {
        // Blank input returns early and leaves websiteFound unchanged, as do TEL, MAIL and any
        // recognised host.
        if (url == null || url.trim().isEmpty()) {
            return LinkType.OTHER_WEBSITE;
        }
        // Lower-cased with Locale.US so the prefix, pattern and host tests below ignore case,
        // whatever the device language.
        final String link = url.trim().toLowerCase(Locale.US);

        // Tested before mail and hosts, so a link made only of digits and separators, such as
        // "112", is TEL.
        if (link.startsWith("tel:") || TEL_NUMBER.matcher(link).matches()) {
            return LinkType.TEL;
        }
        if (link.startsWith("mailto:") || MAIL_ADDRESS.matcher(link).matches()) {
            return LinkType.MAIL;
        }

        final LinkType audioType = getFastAudioLinkType(link);
        if (audioType != LinkType.OTHER_WEBSITE) {
            return audioType;
        }

        final String host = getHost(link);
        if (isOnDomain(host, "twitter.com") || isOnDomain(host, "x.com")) {
            return LinkType.TWITTER;
        } else if (isOnDomain(host, "facebook.com") || isOnDomain(host, "fb.com") || isOnDomain(host, "fb.me")) {
            return LinkType.FACEBOOK;
        } else if (isOnDomain(host, "myspace.com")) {
            return LinkType.MY_SPACE;
        } else if (isOnDomain(host, "instagram.com") || isOnDomain(host, "instagr.am")) {
            return LinkType.INSTAGRAM;
        } else if (isOnDomain(host, "youtube.com") || isOnDomain(host, "youtu.be")) {
            return LinkType.YOUTUBE;
        } else if (isOnDomain(host, "dailymotion.com") || isOnDomain(host, "dai.ly")) {
            return LinkType.DAILYMOTION;
        } else if (isOnDomain(host, "vimeo.com")) {
            return LinkType.VIMEO;
        } else if (isOnDomain(host, "bandcamp.com")) {
            return LinkType.BANDCAMP;
        } else if (isOnDomain(host, "bandpage.com")) {
            return LinkType.BANDPAGE;
        } else if (isOnDomain(host, "beatport.com")) {
            return LinkType.BEATPORT;
        } else if (host.contains("culturebox")) {
            return LinkType.CULTUREBOX;
        } else if (isOnDomain(host, "last.fm") || isOnDomain(host, "lastfm.com") || isOnDomain(host, "lastfm.fr")) {
            return LinkType.LASTFM;
        } else if (isOnDomain(host, "mixcloud.com")) {
            return LinkType.MIXCLOUD;
        } else if (isOnDomain(host, "musicbrainz.org")) {
            return LinkType.MUSICBRAINZ;
        } else if (isOnDomain(host, "napster.com")) {
            return LinkType.NAPSTER;
        } else if (isOnDomain(host, "openaura.com")) {
            return LinkType.OPENAURA;
        } else if (isOnDomain(host, "pandora.com")) {
            return LinkType.PANDORA;
        } else if (isOnDomain(host, "redbullmusicacademy.com")) {
            return LinkType.REDBULLMUSICACADEMY;
        } else if (isOnDomain(host, "residentadvisor.net") || isOnDomain(host, "ra.co")) {
            return LinkType.RESIDENTADVISOR;
        } else if (isOnDomain(host, "vevo.com")) {
            return LinkType.VEVO;
        } else if (isOnDomain(host, "wikipedia.org")) {
            return LinkType.WIKIPEDIA;
        } else if (isOnDomain(host, "liveweb.arte.tv") || isOnDomain(host, "concert.arte.tv")) {
            return LinkType.ARTE_LIVE_WEB;
        }

        // Example: the links [a facebook page, a.org, b.org] give FACEBOOK, WEBSITE,
        // OTHER_WEBSITE.
        if (!websiteFound) {
            websiteFound = true;
            return LinkType.WEBSITE;
        }
        return LinkType.OTHER_WEBSITE;
    }

    /**
     * Only tells the streaming services apart (SOUNDCLOUD, DEEZER, SPOTIFY, QOBUZ, APPLEMUSIC,
     * TIDAL); OTHER_WEBSITE for any other link.
     */
    public LinkType getFastAudioLinkType(String url) {
        // An empty string goes on to an empty host, which matches no domain; websiteFound is never
        // touched here.
        if (url == null) {
            return LinkType.OTHER_WEBSITE;
        }
        final String link = url.trim().toLowerCase(Locale.US);
        // These app URIs have no "://" part, so they are caught by prefix before any host is
        // parsed.
        if (link.startsWith("spotify:")) {
            return LinkType.SPOTIFY;
        }
        if (link.startsWith("deezer:")) {
            return LinkType.DEEZER;
        }
        final String host = getHost(link);
        if (isOnDomain(host, "soundcloud.com") || isOnDomain(host, "snd.sc")) {
            return LinkType.SOUNDCLOUD;
        } else if (isOnDomain(host, "deezer.com") || isOnDomain(host, "deezer.page.link")) {
            return LinkType.DEEZER;
        } else if (isOnDomain(host, "spotify.com")) {
            return LinkType.SPOTIFY;
        } else if (isOnDomain(host, "qobuz.com")) {
            return LinkType.QOBUZ;
        } else if (isOnDomain(host, "music.apple.com") || isOnDomain(host, "itunes.apple.com")) {
            return LinkType.APPLEMUSIC;
        } else if (isOnDomain(host, "tidal.com") || isOnDomain(host, "tidalhifi.com")) {
            return LinkType.TIDAL;
        }
        return LinkType.OTHER_WEBSITE;
    }

    /**
     * The link in a form an Intent can open: "tel:" and "mailto:" put before a bare number or
     * address, "http://" before a web address without scheme.
     */
    public static String sanitizeLink(LinkType type, String url) {
        if (url == null) {
            return null;
        }
        final String link = url.trim();
        switch (type) {
            case TEL:
                // Spaces are removed only from a bare number: "01 23 45" becomes "tel:012345",
                // while a link that already starts with "tel:" is kept as is.
                return link.toLowerCase(Locale.US).startsWith("tel:") ? link : "tel:" + link.replace(" ", "");
            case MAIL:
                return link.toLowerCase(Locale.US).startsWith("mailto:") ? link : "mailto:" + link;
            default:
                return SCHEME.matcher(link).matches() ? link : "http://" + link;
        }
    }

    /**
     * Dials a phone number, writes to a mail address, views any other link.
     */
    public static Intent getLinkIntent(Context context, LinkType type, String url) {
        final Uri uri = Uri.parse(sanitizeLink(type, url));
        switch (type) {
            case TEL:
                // ACTION_DIAL opens the dialer with the number filled in, without placing the
                // call.
                return new Intent(Intent.ACTION_DIAL, uri);
            case MAIL:
                return new Intent(Intent.ACTION_SENDTO, uri);
            default:
                return new Intent(Intent.ACTION_VIEW, uri);
        }
    }

    /**
     * The service behind an audio type; null for an unknown one.
     */
    public static StreamingServiceType getStreamingServiceType(AudioType audioType) {
        if (audioType == null) {
            return null;
        }
        switch (audioType) {
            case AudioTypeLive:
            case AudioTypePlaylist:
                return StreamingServiceType.Direct;
            case AudioTypeSoundcloud:
                return StreamingServiceType.Soundcloud;
            case AudioTypeDeezerPlaylist:
            case AudioTypeDeezerLive:
            case AudioTypeDeezerArtistLive:
                // The partner form is read from PartnerManager at each call, not stored here.
                return PartnerManager.Companion.getInstance().isDeezerPartner() ? StreamingServiceType.DeezerPartner : StreamingServiceType.Deezer;
            case AudioTypeSpotify:
                return PartnerManager.Companion.getInstance().isSpotifyPartner() ? StreamingServiceType.SpotifyPartner : StreamingServiceType.Spotify;
            case AudioTypeQobuz:
                return StreamingServiceType.Qobuz;
            case AudioTypeAppleMusic:
                return StreamingServiceType.AppleMusic;
            case AudioTypeTidal:
                return StreamingServiceType.Tidal;
            default:
                return null;
        }
    }

    /**
     * The host of a lower-case link, with or without scheme ("" when there is none).
     */
    private static String getHost(String link) {
        String rest = link;
        final int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            rest = rest.substring(scheme + 3);
        }
        final int end = indexOfAny(rest, "/?#");
        if (end >= 0) {
            rest = rest.substring(0, end);
        }
        final int at = rest.lastIndexOf('@');
        if (at >= 0) {
            rest = rest.substring(at + 1);
        }
        final int port = rest.indexOf(':');
        return port >= 0 ? rest.substring(0, port) : rest;
    }

    /**
     * Index of the first character of text that is one of chars, or -1 when there is none.
     */
    private static int indexOfAny(String text, String chars) {
        for (int i = 0; i < text.length(); i++) {
            if (chars.indexOf(text.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isOnDomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }
}
