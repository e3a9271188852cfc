package com.allevan.android.goevent.modules.ar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The AR screen's POIs for a given position and orientation: standing south of the sample's Forest
 * Stage and facing north, it is on screen near the middle and selected; the Food Court, behind
 * the user to the south-west, is not shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ARControllerTest {

    @Test
    public void poiInFrontIsPlacedAndSelected() {
        Context context = RuntimeEnvironment.getApplication();
        ARView arView = new ARView(context, null);
        arView.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        arView.layout(0, 0, 1000, 1000);
        ARController controller = new ARController(context, arView);
        controller.setViewAngles(60f, 40f);

        Bitmap icon = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        PoiView forestStage = new PoiView(context, new PoiItem(2, "1", 47.2121, -1.5580), icon);
        PoiView foodCourt = new PoiView(context, new PoiItem(4, "2", 47.2098, -1.5630), icon);
        List<PoiView> pois = new ArrayList<>();
        pois.add(forestStage);
        pois.add(foodCourt);
        controller.setPoiViews(pois);

        Location user = new Location("gps");
        user.setLatitude(47.2100);
        user.setLongitude(-1.5580);
        user.setAccuracy(5f);
        user.setTime(System.currentTimeMillis());
        controller.onLocationChanged(user);
        controller.onSensorUpdate(0f, 0f, 0f);

        assertTrue(forestStage.isVisible());
        assertTrue(Math.abs(forestStage.getCustomX() - 500) < 50);
        assertFalse(foodCourt.isVisible());
        assertSame(forestStage, controller.getSelectedPoiView());
    }
}
