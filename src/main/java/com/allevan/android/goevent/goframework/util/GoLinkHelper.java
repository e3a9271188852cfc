/*
 * Turns raw link strings into Link items for display. Each method runs the same steps. An entry
 * may carry a custom title as "Title|URL". GOLinkRecognizer classifies it, and its type maps to a
 * localized title from GOTextManager and a drawable resource name. The entry is kept only when the
 * URL, the drawable and the resulting title are all non-empty. createLinkItems covers social,
 * video, music-database, phone, mail and website types, createListenItems covers streaming
 * services, and createCoverListenItems accepts Deezer links only.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.model.Link;
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzUtils;
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudUtils;

import java.util.ArrayList;
import java.util.List;

public class GoLinkHelper {

    /**
     * Only checked for emptiness: when it is empty, Deezer links are dropped from both listen
     * lists.
     */
    private static final String DEEZER_APP_ID = "DEEZER_APP_ID_PLACEHOLDER";

    /**
     * Returns a new list in input order with one Link per kept entry. Unrecognized types, and
     * types whose title resolves to nothing, are skipped, so the result can be shorter than links,
     * or empty. links itself must not be null, since the loop iterates it directly.
     */
    public static List<Link> createLinkItems(Context context, List<String> links) {
            List<Link> items = new ArrayList<>();
            final GOTextManager textManager = GOTextManager.from(context);
            final GOLinkRecognizer recognizer = new GOLinkRecognizer();

            for (String url : links) {

                // Check if format is defined like {Title}|{URL}
                String customTitle = null;
                if (url != null && url.contains("|")) {
                    String[] split = url.split("\\|");
                    if (split.length >= 2) {
                        customTitle = split[0];
                        url = split[1];
                    }
                }

                // Classification uses the URL after the title prefix has been removed, so the
                // prefix never affects the detected type.
                final GOLinkRecognizer.LinkType type = recognizer.getLinkType(url);

                final String title;
                final String drawable;

                // Each listed case sets both title and drawable, the drawable being a resource
                // name string. Types not listed fall to default, get null for both and are
                // dropped.
                switch (type) {
                    case TWITTER:
                        title = textManager.getString(51527);
                        drawable = "design_icon_twitter";
                        break;
                    case FACEBOOK:
                        title = textManager.getString(51526);
                        drawable = "design_icon_facebook";
                        break;
                    case MY_SPACE:
                        title = textManager.getString(51528);
                        drawable = "design_icon_myspace";
                        break;
                    case INSTAGRAM:
                        title = textManager.getString(134);
                        drawable = "design_icon_instagram";
                        break;
                    // OTHER_WEBSITE and WEBSITE share the website icon but use different text ids.
                    case OTHER_WEBSITE:
                        title = textManager.getString(51524);
                        drawable = "design_icon_website";
                        break;
                    // Phone and mail links show the raw URL text as their title, not a localized
                    // label, unless a custom title is given.
                    case TEL:
                        title = url;
                        drawable = "design_icon_tel";
                        break;
                    case MAIL:
                        title = url;
                        drawable = "design_icon_mail";
                        break;
                    case YOUTUBE:
                        title = textManager.getString(51561);
                        drawable = "design_icon_youtube";
                        break;
                    case DAILYMOTION:
                        title = textManager.getString(51562);
                        drawable = "design_icon_dailymotion";
                        break;
                    case VIMEO:
                        title = textManager.getString(51563);
                        drawable = "design_icon_vimeo";
                        break;
                    case BANDCAMP:
                        title = textManager.getString(51547);
                        drawable = "design_icon_bandcamp";
                        break;
                    case BANDPAGE:
                        title = textManager.getString(51548);
                        drawable = "design_icon_bandpage";
                        break;
                    case BEATPORT:
                        title = textManager.getString(51549);
                        drawable = "design_icon_beatport";
                        break;
                    case CULTUREBOX:
                        title = textManager.getString(51550);
                        drawable = "design_icon_culturebox";
                        break;
                    case LASTFM:
                        title = textManager.getString(51551);
                        drawable = "design_icon_lastfm";
                        break;
                    case MIXCLOUD:
                        title = textManager.getString(51552);
                        drawable = "design_icon_mixcloud";
                        break;
                    case MUSICBRAINZ:
                        title = textManager.getString(51553);
                        drawable = "design_icon_musicbrainz";
                        break;
                    case NAPSTER:
                        title = textManager.getString(51554);
                        drawable = "design_icon_napster";
                        break;
                    case OPENAURA:
                        title = textManager.getString(51555);
                        drawable = "design_icon_openaura";
                        break;
                    case PANDORA:
                        title = textManager.getString(51556);
                        drawable = "design_icon_pandora";
                        break;
                    case REDBULLMUSICACADEMY:
                        title = textManager.getString(51557);
                        drawable = "design_icon_redbullmusicacademy";
                        break;
                    case RESIDENTADVISOR:
                        title = textManager.getString(51558);
                        drawable = "design_icon_residentadvisor";
                        break;
                    case VEVO:
                        title = textManager.getString(51559);
                        drawable = "design_icon_vevo";
                        break;
                    case WIKIPEDIA:
                        title = textManager.getString(51560);
                        drawable = "design_icon_wikipedia";
                        break;
                    case ARTE_LIVE_WEB:
                        title = textManager.getString(51515);
                        drawable = "design_icon_alw";
                        break;
                    case WEBSITE:
                        title = textManager.getString(51523);
                        drawable = "design_icon_website";
                        break;
                    default:
                        title = null;
                        drawable = null;
                        break;
                }

                String displayTitle = title != null ? customTitle != null ? customTitle : title : null;
                // An item needs a non-empty URL, a drawable and a non-empty display title; any
                // missing piece drops the entry without error.
                if (!TextUtils.isEmpty(url) && drawable != null && !TextUtils.isEmpty(displayTitle)) {
                    // The stored URL goes through sanitizeLink, while the Intent is built from the
                    // unsanitized URL.
                    items.add(new Link(type,
                            GOLinkRecognizer.sanitizeLink(type, url),
                            displayTitle,
                            drawable,
                            GOLinkRecognizer.getLinkIntent(context, type, url)));
                }
            }
            return items;
    }

    /**
     * Same steps as createLinkItems, restricted to streaming-service types. For several services
     * the title depends on what the URL points to, such as a playlist, album or track.
     */
    public static List<Link> createListenItems(Context context, List<String> links) {
        List<Link> items = new ArrayList<>();
        final GOTextManager textManager = GOTextManager.from(context);
        final GOLinkRecognizer recognizer = new GOLinkRecognizer();

        for (String url : links) {

            // Check if format is defined like {Title}|{URL}
            String customTitle = null;
            if (url != null && url.contains("|")) {
                String[] split = url.split("\\|");
                if (split.length >= 2) {
                    customTitle = split[0];
                    url = split[1];
                }
            }

            final GOLinkRecognizer.LinkType type = recognizer.getLinkType(url);

            final String title;
            final String drawable;

            switch (type) {
                case SOUNDCLOUD:
                    // A SoundCloud URL that is not a playlist gets the second title, so every
                    // SoundCloud link receives a title.
                    if (SoundcloudUtils.isPlaylistUrl(url)) {
                        title = textManager.getString(51504);
                    } else {
                        title = textManager.getString(51505);
                    }
                    drawable = "design_icon_soundcloud";
                    break;
                case DEEZER:
                    // Deezer links are dropped here when the partner manager reports a Deezer
                    // partnership or when the app id is empty; createCoverListenItems applies only
                    // the app-id test.
                    if (PartnerManager.Companion.getInstance().isDeezerPartner() || TextUtils.isEmpty(DEEZER_APP_ID)) {
                        title = null;
                        drawable = null;
                        break;
                    }
                    // The checks run in this order and the first match wins, so a URL passing both
                    // the playlist and album tests gets the playlist title. Radio and radio-artist
                    // URLs share one text id. A Deezer URL matching none still gets the drawable
                    // but no title, so it is dropped.
                    if (DeezerUtils.isPlaylistUrl(url)) {
                        title = textManager.getString(51508);
                    } else if (DeezerUtils.isAlbumUrl(url)) {
                        title = textManager.getString(51509);
                    } else if (DeezerUtils.isTopArtistUrl(url)) {
                        title = textManager.getString(51506);
                    } else if (DeezerUtils.isRadioUrl(url)) {
                        title = textManager.getString(51507);
                    } else if (DeezerUtils.isRadioArtistUrl(url)) {
                        title = textManager.getString(51507);
                    } else {
                        title = null;
                    }
                    drawable = "design_icon_deezer";
                    break;
                case SPOTIFY:
                    // Same first-match-wins order as Deezer; a Spotify URL matching none of these
                    // shapes ends with a null title and is dropped.
                    if (GOSpotify.isPlaylistUrl(url)) {
                        title = textManager.getString(51510);
                    } else if (GOSpotify.isArtistUrl(url)) {
                        title = textManager.getString(51513);
                    } else if (GOSpotify.isAlbumUrl(url)) {
                        title = textManager.getString(51511);
                    } else if (GOSpotify.isTrackUrl(url)) {
                        title = textManager.getString(51512);
                    } else {
                        title = null;
                    }
                    drawable = "design_icon_spotify";
                    break;
                case QOBUZ:
                    // Qobuz follows the same pattern with playlist, album and track titles, and
                    // drops other URL shapes.
                    if (QobuzUtils.isPlaylistUrl(url)) {
                        title = textManager.getString(503012);
                    } else if (QobuzUtils.isAlbumUrl(url)) {
                        title = textManager.getString(503010);
                    } else if (QobuzUtils.isTrackUrl(url)) {
                        title = textManager.getString(503011);
                    } else {
                        title = null;
                    }
                    drawable = "qobuz_logo_small";
                    break;
                case APPLEMUSIC:
                    // The title comes from AppleMusicUtils instead of a fixed text id; if it
                    // returns null or an empty string, the entry is dropped.
                    AppleMusicUtils utils = new AppleMusicUtils();
                    title = utils.getDefaultTitle(url, context);
                    drawable = "design_icon_itunes";
                    break;
                case TIDAL:
                    // Tidal links get one title whatever the URL shape.
                    title = textManager.getString(503013);
                    drawable = "design_icon_tidal_whitebg";
                    break;
                default:
                    title = null;
                    drawable = null;
                    break;
            }

            String displayTitle = title != null ? customTitle != null ? customTitle : title : null;
            if (!TextUtils.isEmpty(url) && drawable != null && !TextUtils.isEmpty(displayTitle)) {
                items.add(new Link(type,
                        GOLinkRecognizer.sanitizeLink(type, url),
                        displayTitle,
                        drawable,
                        GOLinkRecognizer.getLinkIntent(context, type, url)));
            }
        }
        return items;
    }



    /**
     * Builds Link items for Deezer links only; every other type falls to default and is dropped.
     * Unlike createListenItems, it skips the Deezer partner check.
     */
    public static List<Link> createCoverListenItems(Context context, List<String> links) {
        List<Link> items = new ArrayList<>();
        final GOTextManager textManager = GOTextManager.from(context);
        final GOLinkRecognizer recognizer = new GOLinkRecognizer();

        for (String url : links) {

            // Check if format is defined like {Title}|{URL}
            String customTitle = null;
            if (url != null && url.contains("|")) {
                String[] split = url.split("\\|");
                if (split.length >= 2) {
                    customTitle = split[0];
                    url = split[1];
                }
            }

            final GOLinkRecognizer.LinkType type = recognizer.getLinkType(url);

            final String title;
            final String drawable;

            switch (type) {
                case DEEZER:
                    // Only the app id gates Deezer here.
                    if ( TextUtils.isEmpty(DEEZER_APP_ID)) {
                        title = null;
                        drawable = null;
                        break;
                    }
                    if (DeezerUtils.isPlaylistUrl(url)) {
                        title = textManager.getString(51508);
                    } else if (DeezerUtils.isAlbumUrl(url)) {
                        title = textManager.getString(51509);
                    } else if (DeezerUtils.isTopArtistUrl(url)) {
                        title = textManager.getString(51506);
                    } else if (DeezerUtils.isRadioUrl(url)) {
                        title = textManager.getString(51507);
                    } else if (DeezerUtils.isRadioArtistUrl(url)) {
                        title = textManager.getString(51507);
                    } else {
                        title = null;
                    }
                    drawable = "design_icon_deezer";
                    break;

                default:
                    title = null;
                    drawable = null;
                    break;
            }

            String displayTitle = title != null ? customTitle != null ? customTitle : title : null;
            if (!TextUtils.isEmpty(url) && drawable != null && !TextUtils.isEmpty(displayTitle)) {
                items.add(new Link(type,
                        GOLinkRecognizer.sanitizeLink(type, url),
                        displayTitle,
                        drawable,
                        GOLinkRecognizer.getLinkIntent(context, type, url)));
            }
        }
        return items;
    }

}
