package com.allevan.android.goevent.derivation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerFullFragment;
import com.allevan.android.goevent.modules.base.discover.DiscoverFragment;
import com.allevan.android.goevent.modules.base.maplist.MapsListFragment;
import com.allevan.android.goevent.modules.base.schedule.artist.ArtistsListFragment;
import com.allevan.android.goevent.modules.base.schedule.show.daily.ShowsDailyListFragment;
import com.allevan.android.goevent.modules.base.schedule.venue.VenuesListFragment;
import com.allevan.android.goevent.modules.photos.AlbumsListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each left-menu feature code opens its screen: a fragment of the main screen, or for "playlist"
 * the full player activity on the configured playlist (the web features: FeatureHelperTest).
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeatureHelperScreensTest {

    @After
    public void forgetManagers() {
        ReflectionHelpers.setStaticField(GOConfigManager.class, "instance", null);
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().close();
        ReflectionHelpers.setStaticField(GOSQLiteProvider.class, "instance", null);
    }

    @Test
    public void leftMenuFeaturesOpenTheirScreens() {
        Context context = RuntimeEnvironment.getApplication();
        setConfig(context, "playlist_url", "https://www.deezer.com/playlist/1");

        assertEquals(DiscoverFragment.class, fragment(context, "discover").getFragmentClass());
        assertEquals(ArtistsListFragment.class, fragment(context, "artists").getFragmentClass());
        assertEquals(ShowsDailyListFragment.class, fragment(context, "shows").getFragmentClass());
        assertEquals(MapsListFragment.class, fragment(context, "maps").getFragmentClass());
        assertEquals(AlbumsListFragment.class, fragment(context, "network").getFragmentClass());

        FeatureHelper.FragmentIntent venues = fragment(context, "venues/R:100005");
        assertEquals(VenuesListFragment.class, venues.getFragmentClass());
        assertArrayEquals(new int[]{100005}, venues.args.getIntArray(GOScheduleListFragment.ARGS_RESTRICTED_TAG_IDS));

        assertNull(FeatureHelper.getFragmentIntentForFeature(context, "playlist"));
        Intent playlist = FeatureHelper.getIntentForFeature(context, "playlist");
        assertEquals(GOBlurModalOneFragmentActivity.class.getName(), playlist.getComponent().getClassName());
        assertEquals(AudioPlayerFullFragment.class.getName(), playlist.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        assertEquals("https://www.deezer.com/playlist/1", playlist.getBundleExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS)
                .getString("com.allevan.android.goevent.args.AUDIO_URL"));
    }

    private static FeatureHelper.FragmentIntent fragment(Context context, String feature) {
        return FeatureHelper.getFragmentIntentForFeature(context, feature);
    }

    private static void setConfig(Context context, String key, String value) {
        GOSQLiteProvider.getInstance(context).getDatabase().execSQL(
                "INSERT OR REPLACE INTO Config (key, value) VALUES (?, ?)", new Object[]{key, value});
        GOConfigManager.from(context).flush(context);
    }
}
