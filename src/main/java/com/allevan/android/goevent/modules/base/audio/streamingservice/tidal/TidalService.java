/*
 * Turns a Tidal link into playable track items. One TidalUtils per call classifies the link,
 * builds the request address and later each track's URL from its numeric id. The request carries
 * the Tidal token header, and each element of the reply's items array becomes one item through
 * trackItem, with durations converted to milliseconds and cover pictures built from the cover id.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.tidal;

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
 * Loads the tracks of a Tidal album or artist (top tracks) link from the Tidal API (TidalUtils
 * builds the addresses); each track plays from its TidalUtils track URL.
 */
public class TidalService extends AbstractAudioPlaylistService {

    private final static String TAG = TidalService.class.getSimpleName();

    private static final String IMAGES_URL = "https://resources.tidal.com/images/";

    public TidalService() {
        super(TAG);
    }

    @Override
    public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String url) throws Exception {
        TidalUtils utils = new TidalUtils();
        // A null url and an unrecognised link end in the same exception.
        TidalUtils.TidalUrl type = url != null ? utils.getType(url) : null;
        if (type == null) {
            throw new Exception("Incorrect tidal url: " + url);
        }
        // resolveUrl receives this service along with the link and its type.
        Request request = new Request.Builder().url(utils.resolveUrl(this, url, type))
                .header("X-Tidal-Token", TidalUtils.TIDAL_TOKEN)
                .build();
        Response response = getHttpClient().newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                response.close();
                throw new RuntimeException("Http error " + response.code() + " " + response.message());
            }
            // The reply is read as an object with an items array; getJSONArray throws if items is
            // absent, while an empty array gives an empty list.
            JSONArray items = new JSONObject(response.body().string()).getJSONArray("items");
            ArrayList<GOAudioTrackItem> tracks = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                tracks.add(trackItem(utils, url, items.getJSONObject(i)));
            }
            return tracks;
        } finally {
            response.close();
        }
    }

    private static GOAudioTrackItem trackItem(TidalUtils utils, String url, JSONObject track) {
        GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeTidal, url);
        item.setTrackId(track.optLong("id"));
        item.setTrackName(track.optString("title"));
        // The reply gives seconds; multiplying by 1000 stores milliseconds, e.g. 215 becomes
        // 215000.
        item.setTrackDuration(track.optLong("duration") * 1000);
        // TidalUtils builds the playable URL from the numeric track id.
        item.setTrackUrl(utils.getTrackUrl(track.optInt("id")));
        item.setShareURL(track.optString("url"));
        JSONObject artist = track.optJSONObject("artist");
        if (artist != null) {
            item.setArtistName(artist.optString("name"));
        }
        JSONObject album = track.optJSONObject("album");
        if (album != null) {
            item.setAlbumId(album.optLong("id"));
            item.setAlbumName(album.optString("title"));
            // A cover is an id like "ab-cd-ef"; its pictures are at ab/cd/ef/SIZE.jpg.
            String cover = album.optString("cover");
            if (!TextUtils.isEmpty(cover)) {
                // Every dash turns into a slash; the same path then serves the 160 px thumbnail
                // and the 640 px large image.
                String path = IMAGES_URL + cover.replace('-', '/');
                item.setAlbumThumbnailURL(path + "/160x160.jpg");
                item.setAlbumImageURL(path + "/640x640.jpg");
            }
        }
        return item;
    }
}
