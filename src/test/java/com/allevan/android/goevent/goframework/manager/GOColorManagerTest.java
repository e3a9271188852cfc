package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Colours come from the bundled data/colors.json by name; a state-list drawable shows the colour's
 * "_pressed" colour while pressed, or, without one, the colour made lighter (dark colour) or
 * darker.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOColorManagerTest {

    private static final int[] PRESSED = {android.R.attr.state_pressed};

    @Test
    public void stateListDrawableShowsThePressedColour() {
        GOColorManager colors = GOColorManager.from(RuntimeEnvironment.getApplication());
        assertEquals(Color.parseColor("#C2410C"), colors.getColor("button_background"));

        Drawable button = colors.getStateListColorDrawable("button_background");
        assertEquals(Color.parseColor("#C2410C"), currentColor(button, new int[0]));
        assertEquals(Color.parseColor("#8A2E08"), currentColor(button, PRESSED));

        int text = colors.getColor("text");
        int pressedText = currentColor(colors.getStateListColorDrawable("text"), PRESSED);
        assertTrue(Color.red(pressedText) > Color.red(text) && Color.green(pressedText) > Color.green(text));
    }

    private static int currentColor(Drawable drawable, int[] state) {
        drawable.setState(state);
        return ((ColorDrawable) drawable.getCurrent()).getColor();
    }
}
