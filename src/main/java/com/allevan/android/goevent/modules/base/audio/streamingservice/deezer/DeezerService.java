/*
 * Playlist service that builds Deezer track items, either from Track objects passed in the
 * starting intent or by querying the Deezer API for the playlist URL. onHandleIntent stores any
 * tracks from the intent and then passes the intent to the base class. When that list is non-null,
 * getGCAudioTrackItems maps it directly. Otherwise it checks the URL, sends the matching request
 * through GODeezer and lets DeezerUtils parse the JSON.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.deezer.sdk.model.Track;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class DeezerService extends AbstractAudioPlaylistService {

    public static final String EXTRA_TRACKS = "com.allevan.android.goevent.extra.TRACKS";
    private final static String TAG = DeezerService.class.getSimpleName();

    /**
     * This is reset on each onHandleIntent and is null when the intent has no such extra, which
     * sends getGCAudioTrackItems down the network path.
     */
    private ArrayList<Track> tracks;

    public DeezerService() {
        super(TAG);
    }

    /**
     * Maps each stored Track to an item tagged with the playlist URL and needs tracks to be
     * non-null.
     */
    private ArrayList<GOAudioTrackItem> buildTrackItems(String playlistURL) {
        boolean isDeezerLoggedIn = GODeezer.from(this).isSessionValid();
        ArrayList<GOAudioTrackItem> tracks = new ArrayList<>(this.tracks.size());
        for (Track track : this.tracks) {
            GOAudioTrackItem item = new GOAudioTrackItem(
                    GOAudioConstants.AudioType.AudioTypeDeezerPlaylist,
                    playlistURL);
            item.setTrackId(track.getId());
            item.setTrackName(track.getTitle());
            item.setShareURL(track.getLink());
            if (track.getArtist() != null) {
                item.setArtistName(track.getArtist().getName());
                String artistImageUrl = track.getArtist().getPictureUrl();
                if (!TextUtils.isEmpty(artistImageUrl)) {
                    item.setArtistThumbnailURL(artistImageUrl);
                    // Big image URLs add a size query to the base URL, so a picture URL p becomes
                    // p?size=big. An empty URL leaves both image fields unset.
                    item.setArtistImageURL(String.format(Locale.US, "%s?size=big", artistImageUrl));
                }
            }
            if (track.getAlbum() != null) {
                item.setAlbumName(track.getAlbum().getTitle());
                String albumCoverUrl = track.getAlbum().getCoverUrl();
                if (!TextUtils.isEmpty(albumCoverUrl)) {
                    item.setAlbumThumbnailURL(albumCoverUrl);
                    item.setAlbumImageURL(String.format(Locale.US, "%s?size=big", albumCoverUrl));
                }
            }
            if (!TextUtils.isEmpty(track.getPreviewUrl())) {
                item.setTrackUrl(track.getPreviewUrl());
                item.setTrackDuration(30000); //deezer preview is 30s
            }
            // Because it is set after the preview, any stream value other than "false" replaces
            // the preview URL.
            if (!"false".equalsIgnoreCase(track.getStream())) {
                item.setTrackUrl(track.getStream());
            }
            // The full duration, converted from seconds to ms (215 becomes 215000), replaces the
            // 30 s preview duration when the Deezer session is valid or the track has a stream.
            // Otherwise a track with a preview keeps 30000.
            if (isDeezerLoggedIn || !"false".equalsIgnoreCase(track.getStream())) {
                item.setTrackDuration(track.getDuration() * 1000);
            }
            tracks.add(item);
        }
        return tracks;
    }

    @Override
    public ArrayList<GOAudioTrackItem> getGCAudioTrackItems(final String playlistURL)
            throws Exception {
        // Tracks supplied through the intent skip URL checks and the network request entirely.
        if (tracks != null) {
            return buildTrackItems(playlistURL);
        }

        if (!DeezerUtils.isDeezerUrl(playlistURL)) {
            throw new Exception("Incorrect deezer url: " + playlistURL);
        }

        Bundle params = null;
        // Only playlist URLs send the nb_items parameter, set to 150. Album and other URLs send no
        // params.
        if (DeezerUtils.isPlaylistUrl(playlistURL)) {
            params = new Bundle();
            params.putString("nb_items", String.valueOf(150));
        }
        boolean isAlbumUrl = DeezerUtils.isAlbumUrl(playlistURL);
        String request = DeezerUtils.getDeezerRequestFromUrl(playlistURL);

        GODeezer deezer = GODeezer.from(this);
        // The request runs synchronously here. A response that is not a JSON object makes the
        // JSONObject constructor throw out of this method.
        String jsonString = deezer.executeRequest(request, params);

        JSONObject jsonObject = new JSONObject(jsonString);

        ArrayList<GOAudioTrackItem> playlist = new ArrayList<>();
        // DeezerUtils fills the passed list in place instead of returning one.
        DeezerUtils.computePlaylistJSONTracks(this, playlistURL, jsonObject, isAlbumUrl, playlist);
        return playlist;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This is stored before super.onHandleIntent so it is already set when the base class
        // handles the intent. Each intent replaces the previous list, null included.
        tracks = intent.getParcelableArrayListExtra(EXTRA_TRACKS);
        super.onHandleIntent(intent);
    }

}
