package com.allevan.android.goevent.modules.base.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.stubs.server.LocalServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J41: the playlist services load the tracks of the link the user picked from the streaming
 * service's API (the local server holds the playlists) and hand them to the player screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamingPlaylistServicesTest {

    @Rule
    public final LocalServerRule rule = new LocalServerRule();

    private final List<LocalServer.Track> tracks = Arrays.asList(
            new LocalServer.Track(11, "Opening", "The Band", "Live", 215, "http://img.example/1.png", "http://audio.example/1.mp3"),
            new LocalServer.Track(12, "Encore", "The Band", "Live", 180, "http://img.example/2.png", "http://audio.example/2.mp3"));

    @After
    public void forgetDeezer() {
        GODeezer.clear();
    }

    @Test
    public void deezerPlaylistLoadsItsTracks() throws Exception {
        rule.server.publishPlaylist("deezer", "playlist", "42", "Festival", tracks);

        Bundle result = load(AudioType.AudioTypeDeezerPlaylist, "https://www.deezer.com/fr/playlist/42");

        List<GOAudioTrackItem> items = tracksOf(result);
        assertEquals(2, items.size());
        assertEquals("Opening", items.get(0).getTrackName());
        assertEquals("The Band", items.get(0).getArtistName());
        assertEquals("http://audio.example/1.mp3", items.get(0).getTrackUrl());
        assertEquals("Encore", items.get(1).getTrackName());
    }

    @Test
    public void unknownDeezerPlaylistIsAnError() throws Exception {
        Bundle result = load(AudioType.AudioTypeDeezerPlaylist, "https://www.deezer.com/playlist/404");

        assertEquals(GCSyncService.STATUS_ERROR, result.getInt("code"));
        assertEquals("The music could not be loaded", result.getString(GCSyncService.ERROR_TITLE));
    }

    @Test
    public void spotifyPlaylistNeedsTheLoginThenLoads() throws Exception {
        rule.server.publishPlaylist("spotify", "playlist", "37i9dQ", "Festival", tracks);
        String url = "https://open.spotify.com/playlist/37i9dQ?si=x";

        Bundle error = load(AudioType.AudioTypeSpotify, url);
        assertEquals(GCSyncService.STATUS_ERROR, error.getInt("code"));
        assertEquals("Log in to Spotify", error.getString(GCSyncService.ERROR_TITLE));

        GOSpotify.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(GOUtils.getSpotifyAccessToken(), "token")
                .putLong(GOUtils.getSpotifyTokenExpiration(), System.currentTimeMillis() + 3600000L)
                .commit();
        List<GOAudioTrackItem> items = tracksOf(load(AudioType.AudioTypeSpotify, url));
        assertEquals(2, items.size());
        assertEquals("spotify:track:11", items.get(0).getTrackUrl());
        assertEquals(215000L, items.get(0).getTrackDurationAsLong());
    }

    @Test
    public void podcastFeedLoadsItsEpisodes() throws Exception {
        rule.server.publishPlaylist("podcast", "feed", "https://podcasts.example.org/festival/feed.xml", "Festival talks", tracks);

        List<GOAudioTrackItem> items = tracksOf(load(AudioType.AudioTypePlaylist, "https://podcasts.example.org/festival/feed.xml"));

        assertEquals(2, items.size());
        assertEquals("Opening", items.get(0).getTrackName());
        assertEquals("Festival talks", items.get(0).getAlbumName());
        assertEquals("http://audio.example/2.mp3", items.get(1).getTrackUrl());
        assertEquals(180000L, items.get(1).getTrackDurationAsLong());
    }

    /** Runs the playlist service the app picks for the link; the last result it sent, its code under "code". */
    private static Bundle load(AudioType type, String url) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final Bundle last = new Bundle();
        Intent intent = AudioUtils.getSyncingIntent(context, type, url);
        intent.putExtra(GCSyncService.STATUS_RECEIVER, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                last.clear();
                last.putAll(resultData);
                last.putInt("code", resultCode);
            }
        });
        Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
        Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        return last;
    }

    private static List<GOAudioTrackItem> tracksOf(Bundle result) {
        assertEquals(GCSyncService.STATUS_FINISHED, result.getInt("code"));
        ArrayList<GOAudioTrackItem> items = result.getParcelableArrayList(AbstractAudioPlaylistService.RESULT);
        assertTrue(items != null);
        return items;
    }
}
