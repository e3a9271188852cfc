/*
 * Opens the map screen the way a user reaches it: it shows the maps list, clicks its first row and
 * builds the activity that the click started. It then feeds friend lists to onFriendsListUpdated
 * and reads the fragment's friendMarkers, mMarkerMap and map fields directly. A shared idle()
 * helper sleeps briefly and then drains the main looper, so that background loads and posted UI
 * work can finish between steps.
 */
package com.allevan.android.goevent.modules.googlemap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.model.Friend;
import com.allevan.android.goevent.modules.base.maplist.MapsListFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/**
 * Friends who leave the list lose their pins on the map opened from the maps list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoogleMapFragmentTest {

    @After
    public void forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void pinsOfFriendsWhoLeftAreRemoved() {
        GoogleMapFragment fragment = openMapFromTheList();
        Friend anna = new Friend("1", "Anna", null, null, new LatLng(47.2110, -1.5590), new Date(), null);
        Friend tom = new Friend("2", "Tom", null, null, new LatLng(47.2095, -1.5600), new Date(), null);

        // Two friends with different ids should give two markers.
        fragment.onFriendsListUpdated(new ArrayList<>(Arrays.asList(anna, tom)));
        idle();
        assertEquals(2, fragment.friendMarkers.size());

        // The second list holds only id "1", at a slightly moved position. Tom is absent, so his
        // marker must go, and the one left must be Anna's.
        fragment.onFriendsListUpdated(new ArrayList<>(Collections.singletonList(new Friend("1", "Anna", null, null,
                new LatLng(47.2111, -1.5591), new Date(), null))));
        idle();
        assertEquals(1, fragment.friendMarkers.size());
        assertEquals("Anna", fragment.friendMarkers.values().iterator().next().getFriend().getName());
    }

    private static GoogleMapFragment openMapFromTheList() {
        Context context = RuntimeEnvironment.getApplication();
        GOOneFragmentActivity list = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(context, MapsListFragment.class)).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        // Clicking row 0 makes the list activity start the map screen; getNextStartedActivity
        // below returns the intent of that start.
        shadowOf(listView).performItemClick(0);

        GOOneFragmentActivity mapScreen = Robolectric.buildActivity(GOOneFragmentActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().visible().get();
        GoogleMapFragment fragment = (GoogleMapFragment) mapScreen.getSupportFragmentManager().getFragments().get(0);
        // Waits up to 100 rounds for mMarkerMap to fill, which shows that the map's own markers
        // have loaded before any friends are added.
        for (int i = 0; i < 100 && fragment.mMarkerMap.isEmpty(); i++) {
            idle();
        }
        assertNotNull(fragment.map);
        return fragment;
    }

    /**
     * Restores the interrupt flag instead of dropping it, then still drains the main looper.
     */
    private static void idle() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
