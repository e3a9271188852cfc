/*
 * Drives the audio playlist services directly. Each test asks AudioUtils for the syncing intent
 * the app would build for a link, then starts the service class that intent names through
 * Robolectric. It then inspects the last result the service sent to a ResultReceiver. The rule's
 * local server holds the playlists the services fetch, and the Deezer singleton is cleared after
 * each test so its state cannot carry into the next one.
 */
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
 * The playlist services' errors (an unknown playlist, Spotify without the login) and the
 * podcast feeds, which no link from the app's start reaches (the streaming services' playlists from
 * the app's start: AudioJobsFromStartTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamingPlaylistServicesTest {

    /**
     * A rule field, so JUnit runs the server's setup and teardown around each test;
     * publishPlaylist puts tracks on it for the services to read.
     */
    @Rule
    public final LocalServerRule rule = new LocalServerRule();

    /**
     * Two tracks shared by the tests. Their durations are given in seconds: 180 here comes back as
     * 180000 milliseconds in the podcast test.
     */
    private final List<LocalServer.Track> tracks = Arrays.asList(
            new LocalServer.Track(11, "Opening", "The Band", "Live", 215, "http://img.example/1.png", "http://audio.example/1.mp3"),
            new LocalServer.Track(12, "Encore", "The Band", "Live", 180, "http://img.example/2.png", "http://audio.example/2.mp3"));

    @After
    public void forgetDeezer() {
        GODeezer.clear();
    }

    @Test
    public void unknownDeezerPlaylistIsAnError() throws Exception {
        // Playlist 404 is never published, so the service finds nothing and must report an error
        // rather than an empty list.
        Bundle result = load(AudioType.AudioTypeDeezerPlaylist, "https://www.deezer.com/playlist/404");

        assertEquals(GCSyncService.STATUS_ERROR, result.getInt("code"));
        assertEquals("The music could not be loaded", result.getString(GCSyncService.ERROR_TITLE));
    }

    @Test
    public void spotifyPlaylistWithoutTheLoginIsAnError() throws Exception {
        // The playlist is published first, so the error below can only come from the missing
        // Spotify login, not from a missing playlist.
        rule.server.publishPlaylist("spotify", "playlist", "37i9dQ", "Festival", tracks);

        Bundle error = load(AudioType.AudioTypeSpotify, "https://open.spotify.com/playlist/37i9dQ?si=x");

        assertEquals(GCSyncService.STATUS_ERROR, error.getInt("code"));
        assertEquals("Log in to Spotify", error.getString(GCSyncService.ERROR_TITLE));
    }

    @Test
    public void podcastFeedLoadsItsEpisodes() throws Exception {
        // For a podcast, the feed URL itself is the key, and "Festival talks" becomes each
        // episode's album name.
        rule.server.publishPlaylist("podcast", "feed", "https://podcasts.example.org/festival/feed.xml", "Festival talks", tracks);

        List<GOAudioTrackItem> items = tracksOf(load(AudioType.AudioTypePlaylist, "https://podcasts.example.org/festival/feed.xml"));

        assertEquals(2, items.size());
        assertEquals("Opening", items.get(0).getTrackName());
        assertEquals("Festival talks", items.get(0).getAlbumName());
        assertEquals("http://audio.example/2.mp3", items.get(1).getTrackUrl());
        // The duration comes back in milliseconds: 180 s × 1000 = 180000.
        assertEquals(180000L, items.get(1).getTrackDurationAsLong());
    }

    /** Runs the playlist service the app picks for the link; the last result it sent, its code under "code". */
    private static Bundle load(AudioType type, String url) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The Bundle is final so the anonymous receiver can write into it. Each result clears and
        // replaces the one before, so after the run it holds only the last.
        final Bundle last = new Bundle();
        Intent intent = AudioUtils.getSyncingIntent(context, type, url);
        // A ResultReceiver made with a null Handler runs onReceiveResult on the sending thread.
        // Results therefore arrive while handleIntent runs, before load returns.
        intent.putExtra(GCSyncService.STATUS_RECEIVER, new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                last.clear();
                last.putAll(resultData);
                // The code is put after putAll under its own key, so it overrides any extra the
                // service sent under "code".
                last.putInt("code", resultCode);
            }
        });
        // The service class is read from the intent's component. The test thus follows whichever
        // playlist service AudioUtils chooses for the type and link, instead of naming one.
        Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
        // Runs create, handleIntent and destroy synchronously on the test thread, so the service's
        // whole lifecycle is over when this returns.
        Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        return last;
    }

    /**
     * Fails the test unless the last result was STATUS_FINISHED, then returns the track list
     * stored under the service's RESULT key.
     */
    private static List<GOAudioTrackItem> tracksOf(Bundle result) {
        assertEquals(GCSyncService.STATUS_FINISHED, result.getInt("code"));
        ArrayList<GOAudioTrackItem> items = result.getParcelableArrayList(AbstractAudioPlaylistService.RESULT);
        assertTrue(items != null);
        return items;
    }
}
