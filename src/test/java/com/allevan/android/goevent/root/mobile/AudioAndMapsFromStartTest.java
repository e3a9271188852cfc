/*
 * Checks audio playback and the maps list as reached from MainMobileActivity after an AppStart
 * launch. Before each test, the content providers start, ShadowMediaPlayer gets a 600 s duration
 * for three URLs, and a GOAudioService is created through Robolectric. After each test, that
 * service is destroyed and GOAudioManager cleared. The tests reach features through left-menu
 * cells found by tag, follow started intents into activities built by hand, and read the playback
 * state back from GOAudioManager.
 */
package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.AppStart.current;
import static com.allevan.android.goevent.AppStart.idle;
import static com.allevan.android.goevent.AppStart.launchHome;
import static com.allevan.android.goevent.AppStart.loadedList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.audio.GOAudioConstants;
import com.allevan.android.goevent.goframework.audio.GOAudioService;
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.modules.base.maplist.MapsListFragment;
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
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

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Audio and maps as a user reaches them from the app's start (GoeventApplication, then the
 * launcher activity): the mini player and the menu-bar player button, the full player of the
 * left menu's playlist, and the maps list to a map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AudioAndMapsFromStartTest {

    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    private ServiceController<GOAudioService> audioService;

    /** Starts the manifest's content providers, as Android does at start; the audio service runs. */
    @Before
    public void setUp() throws Exception {
        AppStart.startContentProviders();
        // ShadowMediaPlayer needs media info for a data source before it can be prepared. Each URL
        // gets 600000 ms of length and a preparation delay of 0.
        for (String url : new String[] {"/music/one.mp3", "http://audio.example/1.mp3", "http://audio.example/2.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
        // create() runs only onCreate; the same controller destroys the service in tearDown.
        audioService = Robolectric.buildService(GOAudioService.class).create();
    }

    @After
    public void tearDown() {
        audioService.destroy();
        // Clearing GOAudioManager keeps this test's queue and status out of the next test.
        GOAudioManager.clear();
    }

    private static void tapLeftMenu(MainMobileActivity activity, String feature) {
        // Cells carry their feature name as tag. assertNotNull fails here, rather than with a null
        // pointer on the click, when the menu has no such feature.
        View cell = activity.findViewById(R.id.left_drawer).findViewWithTag(feature);
        assertNotNull(cell);
        cell.performClick();
        // Idling lets the tap's fragment change or started activity happen before the caller
        // checks.
        idle(1000);
    }

    private static GOAudioManager audioManager() {
        return GOAudioManager.from(RuntimeEnvironment.getApplication());
    }

    /** What plays is shown in the mini player; a tap on it stops it and the menu-bar button goes idle. */
    @Test
    public void miniPlayerAndPlayerButtonFollowThePlayback() {
        GOAudioTrackItem item = new GOAudioTrackItem(GOAudioConstants.AudioType.AudioTypePlaylist, "https://podcasts.example/feed.xml");
        item.setTrackName("one");
        item.setArtistName("Artist");
        item.setTrackUrl("/music/one.mp3");
        item.setTrackDuration(600000);
        // Queues the single item and plays from index 0 before the activity exists, so the launch
        // must show playback already under way.
        audioManager().playItems(new ArrayList<>(Arrays.asList(item)), 0, null);
        idle(1000);

        MainMobileActivity activity = launchHome();
        View miniPlayer = activity.findViewById(R.id.bottom_player);
        // playerButton and the two drawables are private fields of the activity, read by
        // reflection. The button's drawable is compared with them by identity.
        ImageView playerButton = ReflectionHelpers.getField(activity, "playerButton");
        assertEquals(View.VISIBLE, miniPlayer.getVisibility());
        assertEquals("one", ((TextView) miniPlayer.findViewById(R.id.player_bottom_title)).getText().toString());
        assertEquals(View.VISIBLE, playerButton.getVisibility());
        assertSame(ReflectionHelpers.getField(activity, "audioPlayingDrawable"), playerButton.getDrawable());

        ((ViewGroup) miniPlayer).getChildAt(0).performClick();
        // After the tap on the mini player's first child, idling lets the stop reach
        // GOAudioManager and the button swap to the idle drawable.
        idle(1000);
        assertEquals(GOAudioConstants.AudioStatus.AUDIO_STATUS_IDLE, audioManager().getPlayerStatus());
        assertSame(ReflectionHelpers.getField(activity, "audioIdleDrawable"), playerButton.getDrawable());
    }

    /** The left menu's playlist opens the full player on the sample's playlist_url; a tapped track plays. */
    @Test
    public void playlistFromTheLeftMenuListsTheTracksAndPlaysTheTappedOne() throws Exception {
        MainMobileActivity activity = launchHome();
        tapLeftMenu(activity, "playlist");
        // The playlist cell starts an activity rather than changing fragments; its intent is taken
        // and built into the full player.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        GOBlurModalOneFragmentActivity player = Robolectric.buildActivity(GOBlurModalOneFragmentActivity.class, opened).setup().get();
        // The playlist comes from the local server through a started service, so its two tracks
        // are listed only after this call and the idle.
        LocalServerRule.runStartedServices();
        idle(1000);

        ListView playlist = player.findViewById(R.id.player_full_playlist);
        assertEquals(View.VISIBLE, playlist.getVisibility());
        assertEquals(2, playlist.getAdapter().getCount());
        // Position 1 is the second of the two tracks; the asserts expect it to be Encore.
        playlist.performItemClick(null, 1, 1);
        idle(1000);
        // The tapped track becomes the current one and plays, and its title reaches the full
        // player.
        assertEquals("Encore", audioManager().getCurrentTrack().getTrackName());
        assertEquals(GOAudioConstants.AudioStatus.AUDIO_STATUS_PLAYING, audioManager().getPlayerStatus());
        assertEquals("Encore", ((TextView) player.findViewById(R.id.player_full_title)).getText().toString());
    }

    /** The left menu's maps lists the maps; a tapped map opens its map screen in the main activity. */
    @Test
    public void mapsFromTheLeftMenuOpenTheTappedMap() {
        MainMobileActivity activity = launchHome();
        tapLeftMenu(activity, "maps");
        assertEquals(MapsListFragment.class, current(activity).getClass());

        // loadedList returns the fragment's list once it is filled; the sample data holds one map.
        ListView maps = loadedList(current(activity).getView());
        assertEquals(1, maps.getAdapter().getCount());
        // The click gets the row's view from the adapter, position 0 and id 0.
        maps.performItemClick(maps.getAdapter().getView(0, null, maps), 0, 0);
        idle(1000);
        assertEquals(GoogleMapFragment.class, current(activity).getClass());
        // The map id reaches the map fragment under this argument key; 1 is the id of the listed
        // map.
        assertEquals(1, current(activity).getArguments().getInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID"));
    }
}
