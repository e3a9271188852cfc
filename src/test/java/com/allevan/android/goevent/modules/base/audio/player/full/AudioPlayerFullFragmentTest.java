/*
 * Opens the full player fragment in a blur modal one-fragment activity, passing the audio URL and
 * type as fragment arguments. It then feeds the fragment results as the playlist service would,
 * through onResultReceived, and checks the error views and texts. A GOAudioService is created
 * before each test and destroyed after it. GOAudioManager's instance field is also reset by
 * reflection, so the next test builds a new manager.
 */
package com.allevan.android.goevent.modules.base.audio.player.full;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/**
 * The full player's errors: the playlist service's error, an empty playlist, a Spotify playlist
 * without the login (the playlist listed and played from the app's start: AudioAndMapsFromStartTest).
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioPlayerFullFragmentTest {

    /**
     * The feed URL passed as the fragment's audio URL in the playlist tests.
     */
    private static final String FEED = "https://podcasts.example/festival/feed.xml";

    private ServiceController<GOAudioService> service;
    /**
     * Set by open, so a test must call open before reading any view.
     */
    private View view;

    @Before
    public void setUp() {
        service = Robolectric.buildService(GOAudioService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        // Clears the static instance field by reflection; without this, the manager made in one
        // test would carry into the next.
        ReflectionHelpers.setStaticField(GOAudioManager.class, "instance", null);
    }

    @Test
    public void syncErrorShowsItsTexts() {
        AudioPlayerFullFragment fragment = open(GOAudioConstants.AudioType.AudioTypePlaylist, FEED);
        Bundle error = new Bundle();
        error.putString(GCSyncService.ERROR_TITLE, "Feed unavailable");
        error.putString(GCSyncService.ERROR_SUBTITLE, "Come back later");
        // The Bundle holds only the title and subtitle; the status code goes in as
        // onResultReceived's first argument, as a ResultReceiver would get it.
        fragment.onResultReceived(GCSyncService.STATUS_ERROR, error);

        assertEquals(View.VISIBLE, view.findViewById(R.id.player_full_error).getVisibility());
        assertEquals("Feed unavailable", ((TextView) view.findViewById(R.id.player_full_error_title)).getText().toString());
        assertEquals("Come back later", ((TextView) view.findViewById(R.id.player_full_error_subtitle)).getText().toString());
    }

    @Test
    public void emptyPlaylistShowsDefaultError() {
        AudioPlayerFullFragment fragment = open(GOAudioConstants.AudioType.AudioTypePlaylist, FEED);
        // A finished result with an empty track list. The fragment must hide the playlist and fall
        // back to its default error title.
        deliverNoTracks(fragment);

        assertEquals(View.GONE, view.findViewById(R.id.player_full_playlist).getVisibility());
        assertEquals("The music could not be loaded", ((TextView) view.findViewById(R.id.player_full_error_title)).getText().toString());
    }

    @Test
    public void spotifyPlaylistWithoutLoginAsksToLogIn() {
        // No result is delivered here. The error must appear just from opening a Spotify link
        // without a login, with the same text on the connect button.
        open(GOAudioConstants.AudioType.AudioTypeSpotify, "https://open.spotify.com/playlist/festival");

        assertEquals(View.VISIBLE, view.findViewById(R.id.player_full_error).getVisibility());
        assertEquals("Log in to Spotify", ((TextView) view.findViewById(R.id.player_full_error_title)).getText().toString());
        assertEquals("Log in to Spotify", ((TextView) view.findViewById(R.id.player_full_connect)).getText().toString());
    }

    /**
     * Arguments travel inside the intent as EXTRA_FRAGMENT_ARGS. The type is put as a
     * Serializable, which the AudioType enum is.
     */
    private AudioPlayerFullFragment open(GOAudioConstants.AudioType type, String url) {
        Bundle args = new Bundle();
        args.putString(GOAudioConstants.ARGS_AUDIO_URL, url);
        args.putSerializable(GOAudioConstants.ARGS_AUDIO_TYPE, type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GOBlurModalOneFragmentActivity.class)
                .putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS, AudioPlayerFullFragment.class.getName())
                .putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS, args);
        // setup runs the activity through create, start and resume, so the fragment's view exists
        // when it is looked up.
        GOBlurModalOneFragmentActivity activity = Robolectric.buildActivity(GOBlurModalOneFragmentActivity.class, intent).setup().get();
        AudioPlayerFullFragment fragment = (AudioPlayerFullFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(AudioPlayerFullFragment.class.getName());
        // Fails fast if the activity did not add the fragment under its class name tag.
        assertNotNull(fragment);
        view = fragment.getView();
        return fragment;
    }

    /** What the playlist service sends when the URL has no tracks. */
    private static void deliverNoTracks(AudioPlayerFullFragment fragment) {
        Bundle result = new Bundle();
        // A typed empty ArrayList, so the result carries an empty list under RESULT rather than no
        // key at all.
        result.putParcelableArrayList(AbstractAudioPlaylistService.RESULT, new ArrayList<GOAudioTrackItem>());
        fragment.onResultReceived(GCSyncService.STATUS_FINISHED, result);
    }
}
