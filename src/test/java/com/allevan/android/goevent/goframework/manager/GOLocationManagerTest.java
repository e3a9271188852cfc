package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.LocalServerRule;

import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Walking time is the distance from the last fix at 2.5 km/h, in whole minutes; without the
 * location permission or a destination it is unknown, and walks over 30 minutes show no text.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOLocationManagerTest {

    @After
    public void forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void walkingMinutesFromTheLastFix() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GOLocationManager manager = GOLocationManager.from(activity);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(47.2105);
        here.setLongitude(-1.5612);
        here.setTime(System.currentTimeMillis());
        manager.onLocationChanged(here);
        // About 1,100 m north, and about 5.5 km north.
        LatLng near = new LatLng(47.2204, -1.5612);
        LatLng far = new LatLng(47.2600, -1.5612);

        assertEquals(Integer.MAX_VALUE, manager.timeValueToWalkTo(near, activity));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(26, manager.timeValueToWalkTo(near, activity));
        assertEquals(0, manager.timeValueToWalkTo(new LatLng(47.2105, -1.5612), activity));
        assertEquals(Integer.MAX_VALUE, manager.timeValueToWalkTo(null, activity));
        assertEquals("", manager.timeForUserToWalk(here, far, activity));
    }
}
