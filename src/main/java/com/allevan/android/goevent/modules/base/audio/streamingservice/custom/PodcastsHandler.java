/*
 * Reads an RSS feed in one pass with a namespace-aware pull parser. Channel values are kept in
 * locals, and the item being read is held in an Episode. An item's fields are collected between
 * its start and end tags. At the end tag, an item with an audio URL becomes a track whose id is
 * its index in the list, using the channel values read so far as fallbacks. As a result, a channel
 * title, author or image that appears after an item does not reach that item's track.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.custom;

import android.content.ContentResolver;
import android.text.TextUtils;
import android.util.Xml;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads a podcast feed (RSS 2.0 with the iTunes tags): one track per item that has an audio
 * enclosure, in feed order. The channel gives the album (its title and image) and the default
 * author; an item's own itunes:author and itunes:image win.
 */
public class PodcastsHandler {

    /**
     * Namespace URI of the iTunes tags; with namespace processing on, getNamespace() returns it
     * for itunes: elements.
     */
    private static final String ITUNES = "http://www.itunes.com/dtds/podcast-1.0.dtd";

    public ArrayList<GOAudioTrackItem> parseAndGet(String url, InputStream inputStream, ContentResolver contentResolver)
            throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // Needed so itunes:image and itunes:author can be told apart from plain RSS elements that
        // share a local name, such as image.
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        // A null encoding lets the parser detect the encoding from the stream.
        parser.setInput(inputStream, null);

        ArrayList<GOAudioTrackItem> tracks = new ArrayList<>();
        String channelTitle = null;
        String channelAuthor = null;
        String channelImage = null;
        // Non-null only between an item's start and end tags, which is how the other tags decide
        // whether they belong to an item or to the channel.
        Episode episode = null;
        // True inside the channel's plain RSS image element, whose title and url children describe
        // the picture, not the channel.
        boolean inChannelImage = false;

        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                boolean itunes = ITUNES.equals(parser.getNamespace());
                if ("item".equals(name)) {
                    episode = new Episode();
                } else if (itunes && "image".equals(name)) {
                    // For the channel the first itunes:image is kept; inside an item a later one
                    // replaces an earlier one.
                    String href = parser.getAttributeValue(null, "href");
                    if (episode != null) {
                        episode.image = href;
                    } else if (channelImage == null) {
                        channelImage = href;
                    }
                } else if (!itunes && "image".equals(name) && episode == null) {
                    inChannelImage = true;
                } else if ("enclosure".equals(name) && episode != null) {
                    String type = parser.getAttributeValue(null, "type");
                    // Enclosures without a type are accepted; e.g. audio/mpeg is kept and
                    // video/mp4 skipped. A later audio enclosure in the same item replaces an
                    // earlier one.
                    if (type == null || type.startsWith("audio/")) {
                        episode.audioUrl = parser.getAttributeValue(null, "url");
                    }
                } else if (itunes && "author".equals(name)) {
                    // nextText() leaves the parser on the element's end tag, so the next() at the
                    // bottom of the loop continues after it.
                    String author = parser.nextText().trim();
                    if (episode != null) {
                        episode.author = author;
                    } else {
                        // Outside items each itunes:author overwrites the previous one, so the
                        // last one read before an item ends is used.
                        channelAuthor = author;
                    }
                } else if (itunes && "duration".equals(name) && episode != null) {
                    episode.duration = parseDuration(parser.nextText().trim());
                } else if (!itunes && "title".equals(name)) {
                    String title = parser.nextText().trim();
                    if (episode != null) {
                        episode.title = title;
                    } else if (!inChannelImage && channelTitle == null) {
                        channelTitle = title;
                    }
                } else if (!itunes && "link".equals(name) && episode != null) {
                    episode.link = parser.nextText().trim();
                } else if (!itunes && "url".equals(name) && inChannelImage && channelImage == null) {
                    // Only the first url child of the channel image is used.
                    channelImage = parser.nextText().trim();
                }
            } else if (event == XmlPullParser.END_TAG) {
                if ("item".equals(parser.getName()) && episode != null) {
                    // An item with no audio enclosure is dropped and does not use up an index.
                    if (!TextUtils.isEmpty(episode.audioUrl)) {
                        // tracks.size() before adding gives the ids 0, 1, 2… to the kept items in
                        // feed order.
                        tracks.add(episode.toTrackItem(url, tracks.size(), channelTitle, channelAuthor, channelImage));
                    }
                    episode = null;
                } else if ("image".equals(parser.getName()) && !ITUNES.equals(parser.getNamespace())) {
                    inChannelImage = false;
                }
            }
            event = parser.next();
        }
        return tracks;
    }

    /** itunes:duration is seconds, MM:SS or HH:MM:SS; gives ms, 0 if unreadable. */
    static long parseDuration(String text) {
        long seconds = 0;
        try {
            // Each part shifts the total by one base-60 place: "1:02:03" gives (1*60+2)*60+3 =
            // 3723 s, returned as 3 723 000 ms; "90" gives 90 000 ms.
            for (String part : text.split(":")) {
                seconds = seconds * 60 + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            // A part such as "12.5" or an empty text (which splits to one empty part) makes the
            // whole value 0, not a partial sum.
            return 0;
        }
        return seconds * 1000;
    }

    /**
     * Holds one item's fields while it is parsed; any string may stay null, and duration stays 0
     * without itunes:duration.
     */
    private static final class Episode {
        String title;
        String author;
        String image;
        String link;
        String audioUrl;
        long duration;

        /**
         * Item values win over channel ones. The share link falls back to the audio URL, and the
         * picture falls back to the channel image, which fills both the thumbnail and the large
         * image.
         */
        GOAudioTrackItem toTrackItem(String url, int index, String channelTitle, String channelAuthor, String channelImage) {
            GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypePlaylist, url);
            item.setTrackId(index);
            item.setTrackName(title);
            item.setArtistName(author != null ? author : channelAuthor);
            item.setAlbumName(channelTitle);
            item.setTrackUrl(audioUrl);
            item.setShareURL(link != null ? link : audioUrl);
            item.setTrackDuration(duration);
            String picture = image != null ? image : channelImage;
            item.setAlbumThumbnailURL(picture);
            item.setAlbumImageURL(picture);
            return item;
        }
    }
}
