/*
 * Registers two popups on a helper built over a bare FrameLayout, then drives it only through
 * togglePopup and isPopupVisible. Visibility is checked after each toggle.
 */
package com.allevan.android.goevent.gcframework.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The menu bar buttons (What's On, audio player) toggle their popup; at most one popup shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GCPopupDisplayHelperTest {

    @Test
    public void togglingShowsOnePopupAtATime() {
        Context context = RuntimeEnvironment.getApplication();
        GCPopupDisplayHelper helper = new GCPopupDisplayHelper(new FrameLayout(context));
        // Popups are registered under the integer keys 1 and 2, and the toggle and visibility
        // calls below refer to them by these keys.
        helper.addPopup(new GCPopup(context), 1);
        helper.addPopup(new GCPopup(context), 2);

        helper.togglePopup(1, 100);
        assertTrue(helper.isPopupVisible(1));

        // Showing popup 2 while popup 1 is up must hide popup 1.
        helper.togglePopup(2, 300);
        assertFalse(helper.isPopupVisible(1));
        assertTrue(helper.isPopupVisible(2));

        // A second toggle of the popup already shown hides it.
        helper.togglePopup(2, 300);
        assertFalse(helper.isPopupVisible(2));

        // Key 3 was never added, so the call must not throw and nothing becomes visible for it.
        helper.togglePopup(3, 0);
        assertFalse(helper.isPopupVisible(3));
    }
}
