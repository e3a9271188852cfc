package com.allevan.android.goevent.modules.base.audio.player.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlaylistService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/**
 * The full player asks its playlist service for the URL's tracks, lists them, plays them through
 * GOAudioManager and the audio service (Robolectric's MediaPlayer, 3-second tracks), and shows the
 * errors. The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioPlayerFullFragmentTest {

    private static final String FEED = "https://podcasts.example/festival/feed.xml";

    private ServiceController<GOAudioService> service;
    private View view;

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/one.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/two.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        service = Robolectric.buildService(GOAudioService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        ReflectionHelpers.setStaticField(GOAudioManager.class, "instance", null);
    }

    @Test
    public void showsPlaylistOfUrlAndPlaysStopsTracks() {
        AudioPlayerFullFragment fragment = open(GOAudioConstants.AudioType.AudioTypePlaylist, FEED);
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FEED, sync.getStringExtra(AbstractAudioPlaylistService.EXTRA_URL));

        deliverTracks(fragment, track("one"), track("two"));
        ListView list = view.findViewById(R.id.player_full_playlist);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getAdapter().getCount());

        idleFor(1000);
        GOAudioManager audioManager = GOAudioManager.from(RuntimeEnvironment.getApplication());
        assertEquals(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, audioManager.getPlayerStatus());
        assertEquals("one", ((TextView) view.findViewById(R.id.player_full_title)).getText().toString());

        view.findViewById(R.id.player_full_play_stop).performClick();
        idleFor(100);
        assertEquals(GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE, audioManager.getPlayerStatus());

        list.performItemClick(null, 1, 1);
        idleFor(1000);
        assertEquals("two", audioManager.getCurrentTrack().getTrackName());
        assertEquals("two", ((TextView) view.findViewById(R.id.player_full_title)).getText().toString());
    }

    @Test
    public void syncErrorShowsItsTexts() {
        AudioPlayerFullFragment fragment = open(GOAudioConstants.AudioType.AudioTypePlaylist, FEED);
        Bundle error = new Bundle();
        error.putString(GCSyncService.ERROR_TITLE, "Feed unavailable");
        error.putString(GCSyncService.ERROR_SUBTITLE, "Come back later");
        fragment.onResultReceived(GCSyncService.STATUS_ERROR, error);

        assertEquals(View.VISIBLE, view.findViewById(R.id.player_full_error).getVisibility());
        assertEquals("Feed unavailable", ((TextView) view.findViewById(R.id.player_full_error_title)).getText().toString());
        assertEquals("Come back later", ((TextView) view.findViewById(R.id.player_full_error_subtitle)).getText().toString());
    }

    @Test
    public void emptyPlaylistShowsDefaultError() {
        AudioPlayerFullFragment fragment = open(GOAudioConstants.AudioType.AudioTypePlaylist, FEED);
        deliverTracks(fragment);

        assertEquals(View.GONE, view.findViewById(R.id.player_full_playlist).getVisibility());
        assertEquals("The music could not be loaded", ((TextView) view.findViewById(R.id.player_full_error_title)).getText().toString());
    }

    @Test
    public void spotifyPlaylistWithoutLoginAsksToLogIn() {
        open(GOAudioConstants.AudioType.AudioTypeSpotify, "https://open.spotify.com/playlist/festival");

        assertEquals(View.VISIBLE, view.findViewById(R.id.player_full_error).getVisibility());
        assertEquals("Log in to Spotify", ((TextView) view.findViewById(R.id.player_full_error_title)).getText().toString());
        assertEquals("Log in to Spotify", ((TextView) view.findViewById(R.id.player_full_connect)).getText().toString());
    }

    private AudioPlayerFullFragment open(GOAudioConstants.AudioType type, String url) {
        Bundle args = new Bundle();
        args.putString(GOAudioConstants.ARGS_AUDIO_URL, url);
        args.putSerializable(GOAudioConstants.ARGS_AUDIO_TYPE, type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GOBlurModalOneFragmentActivity.class)
                .putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS, AudioPlayerFullFragment.class.getName())
                .putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS, args);
        GOBlurModalOneFragmentActivity activity = Robolectric.buildActivity(GOBlurModalOneFragmentActivity.class, intent).setup().get();
        AudioPlayerFullFragment fragment = (AudioPlayerFullFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AudioPlayerFullFragment.class.getName());
        assertNotNull(fragment);
        view = fragment.getView();
        return fragment;
    }

    /** What the playlist service sends when it has loaded the URL. */
    private static void deliverTracks(AudioPlayerFullFragment fragment, GOAudioTrackItem... tracks) {
        Bundle result = new Bundle();
        ArrayList<GOAudioTrackItem> list = new ArrayList<>();
        for (GOAudioTrackItem track : tracks) {
            list.add(track);
        }
        result.putParcelableArrayList(AbstractAudioPlaylistService.RESULT, list);
        fragment.onResultReceived(GCSyncService.STATUS_FINISHED, result);
    }

    private static GOAudioTrackItem track(String name) {
        GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypePlaylist, FEED);
        item.setTrackName(name);
        item.setArtistName("Artist");
        item.setTrackUrl("/music/" + name + ".mp3");
        item.setTrackDuration(3000);
        return item;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
