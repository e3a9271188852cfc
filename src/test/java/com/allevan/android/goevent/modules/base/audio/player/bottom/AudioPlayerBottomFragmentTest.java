package com.allevan.android.goevent.modules.base.audio.player.bottom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerFullFragment;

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

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The bottom mini player shows what the audio service plays and its status, toggles play/stop on a
 * tap and opens the full player. The test keeps to the classes it tests: a plain
 * Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioPlayerBottomFragmentTest {

    private ServiceController<GOAudioService> service;
    private GOOneFragmentActivity activity;
    private View view;

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/one.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/broken.mp3"), new IOException("no such stream"));
        service = Robolectric.buildService(GOAudioService.class).create();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GOOneFragmentActivity.class)
                .putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS, AudioPlayerBottomFragment.class.getName());
        activity = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
        view = activity.getSupportFragmentManager().findFragmentByTag(AudioPlayerBottomFragment.class.getName()).getView();
    }

    @After
    public void tearDown() {
        service.destroy();
        GOSQLiteProvider.getInstance(activity).getDatabase().close();
        for (Class<?> manager : new Class<?>[] {GOAudioManager.class, GOConfigManager.class, GOSQLiteProvider.class}) {
            ReflectionHelpers.setStaticField(manager, "instance", null);
        }
    }

    @Test
    public void showsPlayingTrackAndTogglesOnTap() {
        play("one");
        assertEquals("one", text(R.id.player_bottom_title));
        assertEquals("Artist", text(R.id.player_bottom_subtitle));
        assertEquals(View.GONE, view.findViewById(R.id.player_bottom_waiting).getVisibility());

        view.performClick();
        idleFor(100);
        assertEquals(GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE, audioManager().getPlayerStatus());

        view.performClick();
        idleFor(1000);
        assertEquals(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, audioManager().getPlayerStatus());
    }

    @Test
    public void arrowOpensFullPlayerOnWhatPlays() {
        play("one");
        view.findViewById(R.id.player_bottom_open).performClick();

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayerFullFragment.class.getName(), opened.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertTrue(opened.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS).getBoolean(GOAudioConstants.ARGS_CURRENTLY_PLAYING));
    }

    @Test
    public void streamThatFailsShowsError() {
        play("broken");
        assertEquals(GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR, audioManager().getPlayerStatus());
        assertEquals("The music could not be played. Please try again.", text(R.id.player_bottom_subtitle));
    }

    /** Without a festival radio or playlist (config radio_url, playlist_url), a tap opens nothing. */
    @Test
    public void tapWithNothingToPlayOpensNothing() {
        GOSQLiteProvider.getInstance(activity).getDatabase().execSQL("UPDATE Config SET value = ? WHERE key IN (?, ?)",
                new Object[] {"", "radio_url", "playlist_url"});
        GOConfigManager.from(activity).flush(activity);
        view.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private void play(String name) {
        GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypePlaylist, "https://podcasts.example/feed.xml");
        item.setTrackName(name);
        item.setArtistName("Artist");
        item.setTrackUrl("/music/" + name + ".mp3");
        item.setTrackDuration(3000);
        audioManager().playItems(new ArrayList<>(Arrays.asList(item)), 0, null);
        idleFor(1000);
    }

    private GOAudioManager audioManager() {
        return GOAudioManager.from(RuntimeEnvironment.getApplication());
    }

    private String text(int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
