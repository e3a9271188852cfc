/*
 * Turns a Spotify web link or URI into playable track items through the Web API.
 * getGCAudioTrackItems finds the item type and id with the ID pattern, requires a valid token,
 * maps the type to an API path, sends a request that GOSpotify authenticates, and parses a reply
 * whose shape depends on the type. trackItem maps each track's JSON onto a GOAudioTrackItem,
 * taking album data from the track or, for album replies, from the album itself. An invalid token
 * before the call and a 401 reply both surface as the AudioPlayerException built by loginRequired.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify;

import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;
import com.allevan.android.goevent.modules.base.audio.AudioPlayerException;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the tracks of a Spotify playlist, album, artist (top tracks) or track from the Spotify Web
 * API with the user's access token; each track plays its Spotify URI in the Spotify player.
 */
public class SpotifyService extends AbstractAudioPlaylistService {

    private final static String TAG = SpotifyService.class.getSimpleName();

    private static final String API_URL = "https://api.spotify.com/v1/";
    /** HTTP's "unauthorized": the user must log in to Spotify (again). */
    private static final int ERROR_LOGIN_REQUIRED = 401;
    /**
     * find() searches anywhere in the string, so both a web path such as /album/ID and a URI such
     * as spotify:track:abc123 match, the first match winning; the id stops at the first character
     * outside letters and digits, e.g. before a query.
     */
    private static final Pattern ID = Pattern.compile("[:/](playlist|album|artist|track)[:/]([0-9A-Za-z]+)");

    public SpotifyService() {
        super(TAG);
    }

    /**
     * Always true, so every load checks the token before any request is sent.
     */
    @Override
    protected boolean isLoginRequired(String url) {
        return true;
    }

    @Override
    public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(String url) throws Exception {
        // A null url skips the matcher and takes the same error path as a link with no type and
        // id.
        Matcher matcher = url != null ? ID.matcher(url) : null;
        if (matcher == null || !matcher.find()) {
            throw new Exception("Incorrect spotify url: " + url);
        }
        // Checked before the request, so an invalid token fails with the login error without a
        // network call.
        if (isLoginRequired(url) && !GOSpotify.isTokenValid(this)) {
            throw loginRequired();
        }
        String type = matcher.group(1);
        String id = matcher.group(2);
        String request;
        // The default case is track, the only type the pattern allows besides the three named
        // cases.
        switch (type) {
            case "playlist":
                request = API_URL + "playlists/" + id + "/tracks";
                break;
            case "album":
                request = API_URL + "albums/" + id;
                break;
            case "artist":
                request = API_URL + "artists/" + id + "/top-tracks?market=from_token";
                break;
            default:
                request = API_URL + "tracks/" + id;
                break;
        }

        // GOSpotify builds the authenticated request from the address; execute() blocks the
        // calling thread.
        Response response = getHttpClient().newCall(GOSpotify.getAuthenticatedRequest(request, this).build()).execute();
        try {
            // Tested before the general failure check, so a 401 becomes the login
            // AudioPlayerException instead of a RuntimeException.
            if (response.code() == ERROR_LOGIN_REQUIRED) {
                throw loginRequired();
            }
            if (!response.isSuccessful()) {
                response.close();
                throw new RuntimeException("Http error " + response.code() + " " + response.message());
            }
            JSONObject json = new JSONObject(response.body().string());
            ArrayList<GOAudioTrackItem> tracks = new ArrayList<>();
            // Each type has its own reply shape: playlist entries wrap the track in an object, an
            // album nests its tracks under tracks.items, an artist's top tracks sit in a tracks
            // array, and a track reply is the track itself.
            switch (type) {
                case "playlist": {
                    JSONArray items = json.getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        // Playlist entries without a track object are skipped rather than failing
                        // the whole list.
                        JSONObject track = items.getJSONObject(i).optJSONObject("track");
                        if (track != null) {
                            tracks.add(trackItem(url, track, null));
                        }
                    }
                    break;
                }
                case "album": {
                    // An album's tracks carry no album of their own.
                    JSONArray items = json.getJSONObject("tracks").getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        // The album JSON is passed along so each track gets the album's name and
                        // images.
                        tracks.add(trackItem(url, items.getJSONObject(i), json));
                    }
                    break;
                }
                case "artist": {
                    JSONArray items = json.getJSONArray("tracks");
                    for (int i = 0; i < items.length(); i++) {
                        tracks.add(trackItem(url, items.getJSONObject(i), null));
                    }
                    break;
                }
                default:
                    tracks.add(trackItem(url, json, null));
                    break;
            }
            return tracks;
        } finally {
            response.close();
        }
    }

    /**
     * A new exception on each call; its code equals ERROR_LOGIN_REQUIRED whether the cause was an
     * invalid token before the call or a 401 reply.
     */
    private static AudioPlayerException loginRequired() {
        return new AudioPlayerException("Spotify login required", ERROR_LOGIN_REQUIRED, 106303, 106304);
    }

    private static GOAudioTrackItem trackItem(String url, JSONObject track, JSONObject album) {
        GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypeSpotify, url);
        item.setTrackName(track.optString("name"));
        // The Spotify URI, not a web link, becomes the track URL.
        item.setTrackUrl(track.optString("uri"));
        // duration_ms is stored as is, without the seconds-to-milliseconds scaling TidalService
        // applies.
        item.setTrackDuration(track.optLong("duration_ms"));
        JSONObject links = track.optJSONObject("external_urls");
        if (links != null) {
            item.setShareURL(links.optString("spotify"));
        }
        JSONArray artists = track.optJSONArray("artists");
        if (artists != null) {
            // Names are joined with a comma and space: artists A and B give "A, B"; an empty array
            // gives an empty name.
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < artists.length(); i++) {
                if (i > 0) {
                    names.append(", ");
                }
                names.append(artists.optJSONObject(i).optString("name"));
            }
            item.setArtistName(names.toString());
        }
        // The album passed in takes precedence; playlist, artist and track replies pass null and
        // fall back to the track's own album.
        JSONObject trackAlbum = album != null ? album : track.optJSONObject("album");
        if (trackAlbum != null) {
            item.setAlbumName(trackAlbum.optString("name"));
            // Images come largest first.
            JSONArray images = trackAlbum.optJSONArray("images");
            if (images != null && images.length() > 0) {
                // With three images, index 0 is used for the full image and index 2 for the
                // thumbnail; with one image both fields get the same URL.
                item.setAlbumImageURL(images.optJSONObject(0).optString("url"));
                item.setAlbumThumbnailURL(images.optJSONObject(images.length() - 1).optString("url"));
            }
        }
        return item;
    }
}
