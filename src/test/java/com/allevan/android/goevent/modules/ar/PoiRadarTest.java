package com.allevan.android.goevent.modules.ar;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The AR radar places a venue's dot by its bearing: angle 0 straight above the centre, a positive
 * angle to the left.
 * The test keeps to the classes it tests: a plain Application hosts the view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class PoiRadarTest {

    @Test
    public void dotIsDrawnAtItsBearingAndDistance() {
        Bitmap dot = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.RED);
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);

        new PoiRadar(RuntimeEnvironment.getApplication(), 50, 50, Math.PI / 2, 40, dot).onDraw(new Canvas(screen));

        assertEquals(Color.RED, screen.getPixel(10, 50));
        assertEquals(0, screen.getPixel(50, 10));
        assertEquals(0, screen.getPixel(90, 50));
    }

    @Test
    public void hiddenDotIsNotDrawn() {
        Bitmap dot = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.RED);
        Bitmap screen = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        PoiRadar radar = new PoiRadar(RuntimeEnvironment.getApplication(), 50, 50, 0, 40, dot);
        radar.setVisible(false);

        radar.onDraw(new Canvas(screen));

        assertEquals(0, screen.getPixel(50, 10));
    }
}
