/*
 * Turns a SoundCloud page link into playable track items. getGCAudioTrackItems sends the link to
 * the API's resolve endpoint with the client id, then branches on the reply's kind: a playlist
 * gives one item per entry of its tracks array, a single track gives one item, and any other kind
 * fails. trackItem maps each track's JSON onto a GOAudioTrackItem tagged with the original link
 * and builds its stream URL. The HTTP client comes from AbstractAudioPlaylistService.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud;

import android.net.Uri;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;

import java.util.ArrayList;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the tracks of a SoundCloud link (a set or one track) through the SoundCloud API's
 * resolve call; each track plays its stream URL.
 */
public class SoundcloudService extends AbstractAudioPlaylistService {

    private final static String TAG = SoundcloudService.class.getSimpleName();

    private static final String RESOLVE_URL = "https://api.soundcloud.com/resolve";
    /**
     * Appended twice: once to the resolve request and once to each track's stream URL.
     */
    private static final String CLIENT_ID = "YOUR_SOUNDCLOUD_CLIENT_ID";

    public SoundcloudService() {
        super(TAG);
    }

    @Override
    public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String url) throws Exception {
        // Uri.Builder percent-encodes the page link as the url parameter, so slashes and query
        // characters in it cannot break the request address; client_id follows it.
        String request = Uri.parse(RESOLVE_URL).buildUpon()
                .appendQueryParameter("url", url)
                .appendQueryParameter("client_id", CLIENT_ID)
                .build().toString();
        // execute() blocks the calling thread until the reply arrives, so the whole method is
        // synchronous.
        Response response = getHttpClient().newCall(new Request.Builder().url(request).build()).execute();
        try {
            if (!response.isSuccessful()) {
                response.close();
                throw new RuntimeException("Http error " + response.code() + " " + response.message());
            }
            // A reply that is not a JSON object throws JSONException; the finally block still
            // closes the response.
            JSONObject json = new JSONObject(response.body().string());
            ArrayList<GOAudioTrackItem> tracks = new ArrayList<>();
            // optString never returns null, so a reply without a kind matches neither branch and
            // ends in the exception below.
            if ("playlist".equals(json.optString("kind"))) {
                // getJSONArray throws when the tracks array is absent; an empty array gives an
                // empty list, not an error.
                JSONArray items = json.getJSONArray("tracks");
                for (int i = 0; i < items.length(); i++) {
                    tracks.add(trackItem(url, items.getJSONObject(i)));
                }
            } else if ("track".equals(json.optString("kind"))) {
                tracks.add(trackItem(url, json));
            } else {
                throw new Exception("Incorrect soundcloud url: " + url);
            }
            return tracks;
        } finally {
            response.close();
        }
    }

    /**
     * Absent fields fall back to optLong's 0 and optString's empty value, so an item is built even
     * from a sparse track object.
     */
    private static GOAudioTrackItem trackItem(String url, JSONObject track) {
        GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeSoundcloud, url);
        item.setTrackId(track.optLong("id"));
        item.setTrackName(track.optString("title"));
        item.setTrackDuration(track.optLong("duration"));
        item.setShareURL(track.optString("permalink_url"));
        String stream = track.optString("stream_url");
        // Without stream_url the setter is skipped and the item gets no playable URL from here.
        if (!TextUtils.isEmpty(stream)) {
            item.setTrackUrl(Uri.parse(stream).buildUpon().appendQueryParameter("client_id", CLIENT_ID).build().toString());
        }
        String artwork = track.optString("artwork_url");
        if (!TextUtils.isEmpty(artwork)) {
            // The original artwork URL is the thumbnail; if it contains no "-large", replace
            // leaves it unchanged and both fields hold the same picture.
            item.setAlbumThumbnailURL(artwork);
            // "-large" is the 100x100 picture; "-t500x500" the big one.
            item.setAlbumImageURL(artwork.replace("-large", "-t500x500"));
        }
        // A track with no user object leaves the artist name and thumbnail unset.
        JSONObject user = track.optJSONObject("user");
        if (user != null) {
            item.setArtistName(user.optString("username"));
            item.setArtistThumbnailURL(user.optString("avatar_url"));
        }
        return item;
    }
}
