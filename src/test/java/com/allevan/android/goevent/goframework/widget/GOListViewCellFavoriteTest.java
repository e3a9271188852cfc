package com.allevan.android.goevent.goframework.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.util.GOUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The star of a list cell shows whether its object is a favourite and toggles it through
 * GOFavoriteManager; a new cell for the same object reads the new state.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOListViewCellFavoriteTest {

    @After
    public void forgetManagers() {
        ReflectionHelpers.setStaticField(GOFavoriteManager.class, "instance", null);
        ReflectionHelpers.setStaticField(GOMetricsManager.class, "instance", null);
    }

    @Test
    public void starTogglesTheFavourite() {
        Context context = RuntimeEnvironment.getApplication();
        GOListViewCellFavorite cell = new GOListViewCellFavorite(context);
        cell.setObjectInfo("Opening concert", 12, GOUtils.BaseType.SHOW);
        View star = star(cell);
        assertFalse(star.isSelected());

        star.performClick();

        assertTrue(star.isSelected());
        assertTrue(GOFavoriteManager.from(context).getShows().contains("12"));
        GOListViewCellFavorite other = new GOListViewCellFavorite(context);
        other.setObjectInfo("Opening concert", 12, GOUtils.BaseType.SHOW);
        assertTrue(star(other).isSelected());

        star.performClick();

        assertFalse(star.isSelected());
        assertFalse(GOFavoriteManager.from(context).getShows().contains("12"));
    }

    private static View star(GOListViewCell cell) {
        return ((ViewGroup) cell.findViewById(R.id.go_list_view_cell_accessory)).getChildAt(0);
    }
}
