package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.allevan.android.goevent.goframework.util.GOUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starring a show reaches the listeners and is kept in the favourite actions, so a new manager
 * (next launch) still has it; removing it works the same way.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOFavoriteManagerTest {

    @After
    public void forgetManagers() {
        ReflectionHelpers.setStaticField(GOFavoriteManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GOMetricsManager.class, "instance", null);
    }

    @Test
    public void favouriteReachesListenersAndSurvivesANewManager() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Boolean> changes = new ArrayList<>();
        final List<String> toggledOn = new ArrayList<>();
        GOFavoriteManager manager = GOFavoriteManager.from(context);
        manager.addFavoriteListener(new GOFavoriteManager.FavoriteListener() {
            @Override
            public void onFavoriteChanged(boolean changed) {
                changes.add(changed);
            }
        });
        manager.addUserFavoriteListener(new GOFavoriteManager.UserFavoriteListener() {
            @Override
            public void onUserAddedAFavorite() {
                toggledOn.add("on");
            }
        });

        GOFavoriteManager.Editor editor = manager.edit();
        editor.addBaseObject(GOUtils.BaseType.SHOW, 12, "Opening concert");
        editor.commit();

        assertEquals(Collections.singletonList(true), changes);
        assertEquals(1, toggledOn.size());

        forgetManagers();
        GOFavoriteManager next = GOFavoriteManager.from(context);
        assertEquals(Collections.singleton("12"), next.getShows());
        assertTrue(next.getArtists().isEmpty());

        editor = next.edit();
        editor.removeBaseObject(GOUtils.BaseType.SHOW, 12, "Opening concert");
        editor.commit();

        forgetManagers();
        assertFalse(GOFavoriteManager.from(context).getShows().contains("12"));
        assertEquals(1, toggledOn.size());
    }
}
