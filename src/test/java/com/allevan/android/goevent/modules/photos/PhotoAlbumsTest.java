package com.allevan.android.goevent.modules.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.provider.MultimediaContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * J31: the albums the photo server lists, then one album's photos, reach the app's provider; the
 * full-size photos page through with their info.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoAlbumsTest {

    @Rule
    public final LocalServerRule rule = new LocalServerRule();

    @Test
    public void albumsThenAlbumPhotosFromTheServer() throws Exception {
        rule.server.addAlbum("7", "Friday", "Main stage", false);
        rule.server.addPhoto("7", "Crowd", "Ann", new byte[] {1});
        rule.server.addPhoto("7", "Stage", "Bob", new byte[] {2});
        Context context = RuntimeEnvironment.getApplication();

        context.startService(new Intent(context, AlbumsService.class));
        LocalServerRule.runStartedServices();

        int albumId;
        try (Cursor albums = context.getContentResolver().query(MultimediaContract.Albums.CONTENT_URI,
                new String[] {"_id", "goevent_id", "title", "nb_photos"}, null, null, null)) {
            assertEquals(1, albums.getCount());
            albums.moveToFirst();
            assertEquals("7", albums.getString(1));
            assertEquals("Friday", albums.getString(2));
            assertEquals(2, albums.getInt(3));
            albumId = albums.getInt(0);
        }

        context.startService(new Intent(context, PhotosService.class)
                .putExtra(PhotosService.EXTRA_ALBUM_ID, albumId)
                .putExtra(PhotosService.EXTRA_ALBUM_GOEVENT_ID, "7"));
        LocalServerRule.runStartedServices();

        try (Cursor photos = context.getContentResolver().query(MultimediaContract.Photos.buildPhotosForAlbumUri(albumId),
                new String[] {"title", "author", "image_url"}, null, null, "sort_order ASC")) {
            assertEquals(2, photos.getCount());
            photos.moveToFirst();
            assertEquals("Stage", photos.getString(0));
            assertEquals("Bob", photos.getString(1));
            assertTrue(photos.getString(2).endsWith(".jpg"));
        }
    }

    @Test
    public void albumListThenPhotoGridThenFullSizePhoto() throws Exception {
        rule.server.addAlbum("7", "Friday", "Main stage", false);
        rule.server.addPhoto("7", "Crowd", "Ann", new byte[] {1});
        Context context = RuntimeEnvironment.getApplication();
        FeatureHelper.FragmentIntent network = FeatureHelper.getFragmentIntentForFeature(context, "network");
        GOOneFragmentActivity albums = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(context, network.getFragmentClass(), network.args)).setup().get();
        LocalServerRule.runStartedServices();
        ListView list = albums.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 1);

        list.performItemClick(null, 0, 0);
        Intent photosIntent = shadowOf(albums).getNextStartedActivity();
        assertEquals(PhotosListFragment.class.getName(), photosIntent.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
        GOOneFragmentActivity photos = Robolectric.buildActivity(GOOneFragmentActivity.class, photosIntent).setup().get();
        LocalServerRule.runStartedServices();
        GridView grid = photos.findViewById(R.id.photos_gridview);
        waitFor(() -> grid.getAdapter().getCount() == 1);

        grid.performItemClick(null, 0, 0);
        Intent switcher = shadowOf(photos).getNextStartedActivity();
        assertEquals(PhotoSwitcherFragment.class.getName(), switcher.getStringExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS));
    }

    @Test
    public void resyncKeepsTheAlbumRow() throws Exception {
        rule.server.addAlbum("7", "Friday", "Main stage", false);
        Context context = RuntimeEnvironment.getApplication();
        context.startService(new Intent(context, AlbumsService.class));
        LocalServerRule.runStartedServices();
        rule.server.addPhoto("7", "Crowd", "Ann", new byte[] {1});
        context.startService(new Intent(context, AlbumsService.class));
        LocalServerRule.runStartedServices();

        try (Cursor albums = context.getContentResolver().query(MultimediaContract.Albums.CONTENT_URI,
                new String[] {"_id", "nb_photos"}, null, null, null)) {
            assertEquals(1, albums.getCount());
            albums.moveToFirst();
            assertEquals(1, albums.getInt(1));
        }
    }

    @Test
    public void swipesToTheNextPhoto() throws Exception {
        rule.server.addAlbum("7", "Friday", "Main stage", false);
        rule.server.addPhoto("7", "Crowd", "Ann", new byte[] {1});
        rule.server.addPhoto("7", "Stage", "Bob", new byte[] {2});
        Context context = RuntimeEnvironment.getApplication();
        context.startService(new Intent(context, PhotosService.class)
                .putExtra(PhotosService.EXTRA_ALBUM_ID, 3)
                .putExtra(PhotosService.EXTRA_ALBUM_GOEVENT_ID, "7"));
        LocalServerRule.runStartedServices();

        Bundle args = new Bundle();
        args.putInt(PhotoSwitcherFragment.EXTRA_ALBUM_ID, 3);
        args.putString(PhotoSwitcherFragment.EXTRA_ALBUM_GOEVENT_ID, "7");
        Intent intent = FeatureHelper.createModalFragmentActivity(context, PhotoSwitcherFragment.class, args);
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();

        TextView title = activity.findViewById(R.id.title);
        waitFor(() -> "Stage".contentEquals(title.getText()));
        ((ViewPager) activity.findViewById(R.id.paged_view)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Crowd", title.getText().toString());
        assertEquals("Ann", ((TextView) activity.findViewById(R.id.subtitle)).getText().toString());
    }

    /** Lets the loaders' background work and the main looper run until the condition holds. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
