/*
 * Adds album "7" to the local photo server and runs an AlbumsService sync. It then adds a photo to
 * that album and syncs again. Finally it queries the albums content provider, expecting the same
 * single row with its photo count raised to 1.
 */
package com.allevan.android.goevent.modules.photos;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * A new sync of the albums the photo server lists updates the provider's album rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoAlbumsTest {

    @Rule
    public final LocalServerRule rule = new LocalServerRule();

    @Test
    public void resyncKeepsTheAlbumRow() throws Exception {
        rule.server.addAlbum("7", "Friday", "Main stage", false);
        Context context = RuntimeEnvironment.getApplication();
        context.startService(new Intent(context, AlbumsService.class));
        // Robolectric only records startService calls; runStartedServices runs the recorded
        // service, so the sync happens here.
        LocalServerRule.runStartedServices();
        rule.server.addPhoto("7", "Crowd", "Ann", new byte[] {1});
        context.startService(new Intent(context, AlbumsService.class));
        LocalServerRule.runStartedServices();

        try (Cursor albums = context.getContentResolver().query(MultimediaContract.Albums.CONTENT_URI,
                new String[] {"_id", "nb_photos"}, null, null, null)) {
            // A second row would mean the resync inserted instead of updating. Column 1 is
            // nb_photos, as the projection orders it.
            assertEquals(1, albums.getCount());
            albums.moveToFirst();
            assertEquals(1, albums.getInt(1));
        }
    }
}
