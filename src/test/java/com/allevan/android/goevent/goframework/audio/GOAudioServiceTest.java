package com.allevan.android.goevent.goframework.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The audio service plays a queue through the native player (Robolectric's MediaPlayer, 3-second
 * tracks) and tells the app of each status and of the progress by global broadcasts.
 * The test keeps to the classes it tests: a plain Application hosts the service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOAudioServiceTest {

    private final List<Intent> broadcasts = new ArrayList<>();
    private ServiceController<GOAudioService> service;
    private GOAudioTrackItem one;
    private GOAudioTrackItem two;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/one.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/two.mp3"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        one = track("one");
        two = track("two");

        // The filter the app's receivers use (AudioStatusReceiver, PlayerStateLiveData)
        IntentFilter filter = new IntentFilter(GOAudioConstants.ACTION_PLAYBACK_STATE_CHANGED);
        filter.addAction(GOAudioConstants.ACTION_PLAYBACK_PROGRESS);
        filter.addCategory(context.getPackageName());
        filter.addCategory(GOAudioConstants.CATEGORY_AUDIO_SERVICE);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);

        service = Robolectric.buildService(GOAudioService.class).create();
        GOAudioManager.from(context).playItems(new ArrayList<>(Arrays.asList(one, two)), 0, new Bundle());
    }

    @After
    public void tearDown() {
        service.destroy();
    }

    @Test
    public void nextTrackStartsAfterCompletion() {
        idleFor(1000);
        assertEquals(one, GOAudioManager.from(RuntimeEnvironment.getApplication()).getCurrentTrack());
        assertTrue(sawState(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, one));

        idleFor(3000);
        assertEquals(two, GOAudioManager.from(RuntimeEnvironment.getApplication()).getCurrentTrack());
        assertEquals(1, GOAudioManager.from(RuntimeEnvironment.getApplication()).getPosition());
        assertTrue(sawState(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, two));

        idleFor(4000);
        assertEquals(GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE, GOAudioManager.from(RuntimeEnvironment.getApplication()).getPlayerStatus());
    }

    @Test
    public void progressIsBroadcastInTheBundleExtra() {
        idleFor(1500);

        Intent progress = broadcasts.get(broadcasts.size() - 1);
        assertEquals(GOAudioConstants.ACTION_PLAYBACK_PROGRESS, progress.getAction());
        assertEquals(one.getSessionId(), progress.getIntExtra(GOAudioConstants.EXTRA_SESSION_ID, -1));
        assertEquals(1000, progress.getBundleExtra(GOAudioConstants.EXTRA_BUNDLE).getInt(GOAudioConstants.ARGS_PROGRESS, -1));
        assertEquals(1000, progress.getIntExtra(GOAudioConstants.EXTRA_STATUS, -1));
    }

    private boolean sawState(int status, GOAudioTrackItem item) {
        for (Intent intent : broadcasts) {
            if (GOAudioConstants.ACTION_PLAYBACK_STATE_CHANGED.equals(intent.getAction())
                    && intent.getIntExtra(GOAudioConstants.EXTRA_STATUS, -1) == status
                    && intent.getIntExtra(GOAudioConstants.EXTRA_SESSION_ID, -1) == item.getSessionId()
                    && intent.getBundleExtra(GOAudioConstants.EXTRA_BUNDLE) != null) {
                return true;
            }
        }
        return false;
    }

    private static GOAudioTrackItem track(String name) {
        GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypePlaylist, "/music/" + name + ".xml");
        item.setTrackName(name);
        item.setArtistName("Artist");
        item.setTrackUrl("/music/" + name + ".mp3");
        return item;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
