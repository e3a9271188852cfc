/*
 * Turns one Apple Music link into track items with a single synchronous HTTP lookup.
 * getGCAudioTrackItems checks the link kind with AppleMusicUtils and builds the query from the
 * link's id and country. It runs the query on the base class's HTTP client and hands each track
 * entry of the JSON answer to trackItem, which copies the fields it finds. The response is closed
 * in a finally block however the parse ends.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic;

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
 * Loads the songs of an Apple Music album, artist or song link from the iTunes lookup API; each
 * song plays its preview. Playlists are not in that API and end in an error.
 */
public class AppleMusicService extends AbstractAudioPlaylistService {

    private final static String TAG = AppleMusicService.class.getSimpleName();

    private static final String LOOKUP_URL = "https://itunes.apple.com/lookup";

    public AppleMusicService() {
        super(TAG);
    }

    @Override
    public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String url) throws Exception {
        AppleMusicUtils.Kind kind = AppleMusicUtils.getKind(url);
        // getKind returns null for links that do not match its pattern, so both unknown links and
        // playlists fail before any request is made.
        if (kind == null || kind == AppleMusicUtils.Kind.PLAYLIST) {
            throw new Exception("Unsupported apple music url: " + url);
        }
        String request = Uri.parse(LOOKUP_URL).buildUpon()
                .appendQueryParameter("id", AppleMusicUtils.getId(url))
                .appendQueryParameter("entity", "song")
                .appendQueryParameter("country", AppleMusicUtils.getCountry(url))
                .build().toString();
        // execute() runs the call on the calling thread and waits for the answer.
        Response response = getHttpClient().newCall(new Request.Builder().url(request).build()).execute();
        try {
            if (!response.isSuccessful()) {
                response.close();
                // Any non-2xx status becomes a RuntimeException carrying the status code and
                // message.
                throw new RuntimeException("Http error " + response.code() + " " + response.message());
            }
            // An answer without a results array throws JSONException, which reaches the caller.
            JSONArray results = new JSONObject(response.body().string()).getJSONArray("results");
            ArrayList<GOAudioTrackItem> tracks = new ArrayList<>();
            for (int i = 0; i < results.length(); i++) {
                JSONObject song = results.getJSONObject(i);
                // The album or artist looked up comes first, as a "collection" or "artist".
                if ("track".equals(song.optString("wrapperType"))) {
                    tracks.add(trackItem(url, song));
                }
            }
            // Empty when the answer holds no entry whose wrapperType is track.
            return tracks;
        } finally {
            response.close();
        }
    }

    /**
     * Fields absent from the entry become 0 or an empty string through optLong and optString.
     */
    private static GOAudioTrackItem trackItem(String url, JSONObject song) {
        GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeAppleMusic, url);
        item.setTrackId(song.optLong("trackId"));
        item.setTrackName(song.optString("trackName"));
        item.setArtistName(song.optString("artistName"));
        item.setAlbumId(song.optLong("collectionId"));
        item.setAlbumName(song.optString("collectionName"));
        item.setShareURL(song.optString("trackViewUrl"));
        String preview = song.optString("previewUrl");
        // Previews are counted as 30 000 ms; an entry without previewUrl gets neither a track URL
        // nor a duration here.
        if (!TextUtils.isEmpty(preview)) {
            item.setTrackUrl(preview);
            item.setTrackDuration(30000);
        }
        String artwork = song.optString("artworkUrl100");
        if (!TextUtils.isEmpty(artwork)) {
            item.setAlbumThumbnailURL(artwork);
            // The large image comes from rewriting the size in the 100px artwork URL, e.g.
            // .../100x100bb.jpg becomes .../600x600bb.jpg. A URL without 100x100 is stored
            // unchanged in both fields.
            item.setAlbumImageURL(artwork.replace("100x100", "600x600"));
        }
        return item;
    }
}
