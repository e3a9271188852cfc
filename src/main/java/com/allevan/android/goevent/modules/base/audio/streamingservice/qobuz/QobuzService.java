/*
 * Turns one Qobuz link into track items with one synchronous API request. getGCAudioTrackItems
 * picks the endpoint from the first id that QobuzUtils finds, checking playlist, then album, then
 * track, and adds the app id. It runs the call on the base class's HTTP client and reads the JSON
 * answer. trackItem copies each track into an item and takes album details from the answer itself
 * when that answer has an image. The response is closed in a finally block however the method
 * ends.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz;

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
 * Loads the tracks of a Qobuz playlist, album or track link from the Qobuz API (playlist/get,
 * album/get, track/get). Each track plays its sample ("sample_url"); share links open Qobuz.
 */
public class QobuzService extends AbstractAudioPlaylistService {

    private final static String TAG = QobuzService.class.getSimpleName();

    private static final String API_URL = "https://www.qobuz.com/api.json/0.2/";
    private static final String APP_ID = "YOUR_QOBUZ_APP_ID";
    private static final String TRACK_LINK = "https://open.qobuz.com/track/";

    public QobuzService() {
        super(TAG);
    }

    @Override
    public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String url) throws Exception {
        Uri.Builder request = Uri.parse(API_URL).buildUpon();
        String id;
        // The checks run in order, so a link that yields several kinds of id is handled as the
        // first one found.
        if ((id = QobuzUtils.getPlaylistId(url)) != null) {
            // extra=tracks is sent only for playlists; album/get and track/get go without it.
            request.appendEncodedPath("playlist/get").appendQueryParameter("playlist_id", id)
                    .appendQueryParameter("extra", "tracks");
        } else if ((id = QobuzUtils.getAlbumId(url)) != null) {
            request.appendEncodedPath("album/get").appendQueryParameter("album_id", id);
        } else if ((id = QobuzUtils.getTrackId(url)) != null) {
            request.appendEncodedPath("track/get").appendQueryParameter("track_id", id);
        } else {
            // Links with no recognised id fail before any request is made.
            throw new Exception("Incorrect qobuz url: " + url);
        }
        request.appendQueryParameter("app_id", APP_ID);

        // execute() blocks the calling thread until the answer arrives.
        Response response = getHttpClient().newCall(new Request.Builder().url(request.build().toString()).build()).execute();
        try {
            if (!response.isSuccessful()) {
                response.close();
                // Any non-2xx status becomes a RuntimeException carrying the status code and
                // message.
                throw new RuntimeException("Http error " + response.code() + " " + response.message());
            }
            JSONObject json = new JSONObject(response.body().string());
            ArrayList<GOAudioTrackItem> tracks = new ArrayList<>();
            // Playlist and album answers hold tracks.items; any other answer is read as a single
            // track and gives a one-item list.
            if (json.has("tracks")) {
                // An album's tracks carry no album of their own.
                JSONObject album = json.has("image") ? json : null;
                // A tracks object without items throws JSONException, which reaches the caller.
                JSONArray items = json.getJSONObject("tracks").getJSONArray("items");
                for (int i = 0; i < items.length(); i++) {
                    tracks.add(trackItem(url, items.getJSONObject(i), album));
                }
            } else {
                // With no album passed, the track's own album object fills the album fields.
                tracks.add(trackItem(url, json, null));
            }
            return tracks;
        } finally {
            response.close();
        }
    }

    /**
     * Missing numbers read as 0 and missing strings as empty through optLong and optString.
     */
    private static GOAudioTrackItem trackItem(String url, JSONObject track, JSONObject album) {
        GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeQobuz, url);
        item.setTrackId(track.optLong("id"));
        item.setTrackName(track.optString("title"));
        item.setShareURL(TRACK_LINK + track.optLong("id"));
        // Seconds to milliseconds: a duration of 215 gives 215 000.
        item.setTrackDuration(track.optLong("duration") * 1000);
        String sample = track.optString("sample_url");
        // Without a sample_url the item gets no track URL here.
        if (!TextUtils.isEmpty(sample)) {
            item.setTrackUrl(sample);
        }
        JSONObject performer = track.optJSONObject("performer");
        if (performer != null) {
            item.setArtistName(performer.optString("name"));
        }
        // An album passed in from the answer wins over the track's own album object.
        JSONObject trackAlbum = album != null ? album : track.optJSONObject("album");
        if (trackAlbum != null) {
            item.setAlbumName(trackAlbum.optString("title"));
            JSONObject image = trackAlbum.optJSONObject("image");
            if (image != null) {
                item.setAlbumThumbnailURL(image.optString("small"));
                item.setAlbumImageURL(image.optString("large"));
            }
            // The album artist is used only when the track has no performer object; a performer
            // with an empty name is still kept.
            if (performer == null && trackAlbum.optJSONObject("artist") != null) {
                item.setArtistName(trackAlbum.optJSONObject("artist").optString("name"));
            }
        }
        return item;
    }
}
