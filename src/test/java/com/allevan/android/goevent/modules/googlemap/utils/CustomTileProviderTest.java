package com.allevan.android.goevent.modules.googlemap.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.map.model.Map;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Tile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The sample festival's map is an overlay map (its package has tiles at zoom 15 and 16): the tile
 * under the map's centre comes from the package, two more zoom levels are made from it, and
 * outside the image the provider answers ZERO_TILE. Robolectric's AssetManager.list names every
 * file below a folder rather than its children, which hides bundled map folders from
 * GOMapManager, so the package is installed as a download installs it (the maps folder).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomTileProviderTest {

    @After
    public void forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Before
    public void installSampleMapPackage() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        for (String path : context.getAssets().list("Maps/map_1_100")) {
            File file = new File(GOFileUtils.getMapPath(context), "map_1_100/" + path);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(asset(context, "Maps/map_1_100/" + path));
            }
        }
    }

    @Test
    public void tileUnderTheMapCentreComesFromThePackage() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Map map = GOMapManager.from(context).getMaps().get(1);
        assertTrue(map.hasOverlay());
        CustomTileProvider provider = new CustomTileProvider(context, false, map, GOMapManager.EXTRA_TILE_ZOOM_LEVEL);

        MercatorProjection.GeoPoint centre = new MercatorProjection().fromLatLngToTilePos(
                new LatLng(map.getCenterLatitude(), map.getCenterLongitude()), 16);
        int x = (int) centre.x;
        int y = (int) centre.y;
        Tile tile = provider.getTile(x, y, 16);
        assertArrayEquals(asset(context, "Maps/map_1_100/tiles/16/" + x + "/" + y + ".png"), tile.data);
        assertEquals(15f, map.getOverlayMinZoomLevel(), 0f);

        // Two extra levels above the package's highest one, none beyond.
        Tile enlarged = provider.getTile(x * 4 + 1, y * 4 + 2, 18);
        assertNotSame(CustomTileProvider.ZERO_TILE, enlarged);
        assertEquals(256, enlarged.width);
        assertSame(CustomTileProvider.ZERO_TILE, provider.getTile(x * 8, y * 8, 19));
        // Outside the image, and below the package's lowest level.
        assertSame(CustomTileProvider.ZERO_TILE, provider.getTile(x + 10, y, 16));
        assertSame(CustomTileProvider.ZERO_TILE, provider.getTile(x / 8, y / 8, 13));
    }

    @Test
    public void backgroundIsTheDefaultTileEverywhere() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        Map map = GOMapManager.from(context).getMaps().get(1);
        CustomTileProvider background = new CustomTileProvider(context, true, map);

        assertArrayEquals(asset(context, "Maps/overlay_default_tile.png"), background.getTile(3, 4, 10).data);
    }

    private static byte[] asset(Context context, String path) throws IOException {
        try (InputStream input = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        }
    }
}
