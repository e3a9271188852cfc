/*
 * Hosts the bottom mini player fragment in a one-fragment activity next to a created audio
 * service, then drives GOAudioManager and the fragment's view through two error paths. Setup
 * registers a media player failure for one stream path before anything plays, so playing a track
 * named "broken" makes the player fail. Teardown destroys the service and drops the singletons and
 * database.
 */
package com.allevan.android.goevent.modules.base.audio.player.bottom;

import static com.allevan.android.goevent.AppStart.idle;
import static com.allevan.android.goevent.AppStart.setConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;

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

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The bottom mini player's error paths: a stream that fails shows the error, a tap with nothing to
 * play opens nothing (playing, stopping and opening the full player from the app's start:
 * AudioAndMapsFromStartTest, AudioJobsFromStartTest). The test keeps to the classes it tests: a
 * plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioPlayerBottomFragmentTest {

    /**
     * Created in setUp and destroyed in tearDown, so each test gets its own audio service.
     */
    private ServiceController<GOAudioService> service;
    private GOOneFragmentActivity activity;
    private View view;

    @Before
    public void setUp() {
        // Must run before play. ShadowMediaPlayer throws this IOException when a player's data
        // source is exactly this path, which play builds as "/music/" + name + ".mp3".
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/broken.mp3"), new IOException("no such stream"));
        service = Robolectric.buildService(GOAudioService.class).create();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GOOneFragmentActivity.class)
                .putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS, AudioPlayerBottomFragment.class.getName());
        activity = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
        // The fragment is found by its class name, the tag the activity is expected to give the
        // fragment named in EXTRA_FRAGMENT_CLASS.
        view = activity.getSupportFragmentManager().findFragmentByTag(AudioPlayerBottomFragment.class.getName()).getView();
    }

    @After
    public void tearDown() {
        service.destroy();
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void streamThatFailsShowsError() {
        play("broken");
        // play("broken") becomes "/music/broken.mp3", the path set to fail in setUp.
        assertEquals(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, audioManager().getPlayerStatus());
        assertEquals("The music could not be played. Please try again.", text(R.id.player_bottom_subtitle));
    }

    /** Without a festival radio or playlist (config radio_url, playlist_url), a tap opens nothing. */
    @Test
    public void tapWithNothingToPlayOpensNothing() {
        setConfig("radio_url", "");
        setConfig("playlist_url", "");
        view.performClick();
        // getNextStartedActivity returns null when no activity has been started, which is what
        // proves the tap opened nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void play(String name) {
        // The item's URL is the feed the item belongs to. setTrackUrl below gives the stream the
        // player actually opens.
        GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypePlaylist, "https://podcasts.example/feed.xml");
        item.setTrackName(name);
        item.setArtistName("Artist");
        item.setTrackUrl("/music/" + name + ".mp3");
        item.setTrackDuration(3000);
        // A one-item list started at index 0, so the broken track is the one played.
        audioManager().playItems(new ArrayList<>(Arrays.asList(item)), 0, null);
        // Gives the queued playback work and the player's failure time to run before the asserts
        // read the status.
        idle(1000);
    }

    /**
     * Looked up on each call rather than kept in a field, so it returns whatever instance
     * GOAudioManager.from gives at that moment.
     */
    private GOAudioManager audioManager() {
        return GOAudioManager.from(RuntimeEnvironment.getApplication());
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
