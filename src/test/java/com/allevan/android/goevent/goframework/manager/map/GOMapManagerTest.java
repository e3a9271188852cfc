package com.allevan.android.goevent.goframework.manager.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.modules.googlemap.GOMarker;
import com.allevan.android.goevent.modules.googlemap.GOPersonalMarker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

/**
 * A personal marker put on the sample festival's map is stored, so a new GOMapManager (as after
 * a restart) has it on that map again, and removing that copy removes it for good.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOMapManagerTest {

    @After
    public void forgetManagers() {
        ReflectionHelpers.setStaticField(GOMapManager.class, "sInstance", null);
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().close();
        ReflectionHelpers.setStaticField(GOSQLiteProvider.class, "instance", null);
    }

    @Test
    public void personalMarkerSurvivesANewManager() {
        Context context = RuntimeEnvironment.getApplication();
        GOPersonalMarker tent = GOPersonalMarker.create(googleMap(context),
                new GOMarker.VenueInfos(47.2101, -1.5590, -1, "Our tent", null, null, null, null, false), 1);
        GOMapManager.from(context).addPersonalMarker(tent, 1);

        List<GOPersonalMarker> restored = newManager(context).getMaps().get(1).getPersonalMarkers();
        assertEquals(Collections.singletonList(tent), restored);
        assertEquals("Our tent", restored.get(0).getVenueTitle());

        GOMapManager.from(context).removePersonalMarker(restored.get(0), 1);
        assertTrue(newManager(context).getMaps().get(1).getPersonalMarkers().isEmpty());
    }

    private static GOMapManager newManager(Context context) {
        ReflectionHelpers.setStaticField(GOMapManager.class, "sInstance", null);
        return GOMapManager.from(context);
    }

    private static GoogleMap googleMap(Context context) {
        final GoogleMap[] map = new GoogleMap[1];
        new MapView(context).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }
}
