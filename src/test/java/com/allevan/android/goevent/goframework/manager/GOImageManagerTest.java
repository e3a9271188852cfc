package com.allevan.android.goevent.goframework.manager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A design image is found by name in the bundled data/images/; an unknown name gives null.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class GOImageManagerTest {

    @Test
    public void designImageIsFoundByName() {
        GOImageManager images = GOImageManager.from(RuntimeEnvironment.getApplication());

        Bitmap placeholder = images.getDesignBitmap("default_th");
        assertNotNull(placeholder);
        assertTrue(placeholder.getWidth() > 0);
        assertNotNull(images.getDesignDrawable("default_th"));
        assertNull(images.getDesignDrawable("no_such_design"));
    }
}
