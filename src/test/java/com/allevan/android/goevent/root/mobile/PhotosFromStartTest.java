/*
 * Robolectric tests that start the app from its home screen and drive it by clicks against the
 * local server that LocalServerRule supplies. Server data is seeded first, then the home is
 * launched, and waitFor runs started services, loader threads and the main looper until a list
 * fills. Activities that a click starts are only recorded as intents, so each one is built by hand
 * with Robolectric.buildActivity. The two photobooth tests share openPhotobooth and
 * takeFramedPicture. Those helpers need the JpegCamera shadow named in each test's Config, and the
 * camera they register is cleared after every test.
 */
package com.allevan.android.goevent.root.mobile;

import static com.allevan.android.goevent.AppStart.current;
import static com.allevan.android.goevent.AppStart.idle;
import static com.allevan.android.goevent.AppStart.launchHome;
import static com.allevan.android.goevent.AppStart.loadedList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.allevan.android.goevent.AppStart;
import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.modules.photobooth.PhotoFrameShareActivity;
import com.allevan.android.goevent.modules.photobooth.PhotoFrameTakeActivity;
import com.allevan.android.goevent.modules.photos.AlbumsListFragment;
import com.allevan.android.goevent.modules.photos.PhotoSendActivity;
import com.allevan.android.goevent.modules.photos.PhotosListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The photo jobs from the app's start (GoeventApplication, then the launcher activity): the albums
 * of the home screen to a photo, and the photobooth of the Food Court's page to its saved, shared
 * and sent picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotosFromStartTest {

    /** The photo's colour, and the edges of photoframe_0 and photoframe_1 (the sample's frames). */
    private static final int PHOTO = 0xFF3366CC;
    private static final int FRAME_0 = 0xFFE0641B;
    private static final int FRAME_1 = 0xFF8E3B8E;

    /**
     * Gives each test the server that addAlbum and addPhoto seed and that getPhotos reads back;
     * its static runStartedServices runs the services the app started.
     */
    @Rule
    public final LocalServerRule localServer = new LocalServerRule();

    /** Starts the manifest's content providers, as Android does at start. */
    @Before
    public void startContentProviders() throws Exception {
        AppStart.startContentProviders();
    }

    /** The camera the photobooth tests add. */
    @After
    public void forgetCameras() {
        // ShadowCamera keeps its camera info in static state, so without this the back camera
        // registered by takeFramedPicture would still be there for the next test.
        ShadowCamera.clearCameraInfo();
    }

    /** Lets the started services, the loaders' background work and the main looper run until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // At most 100 rounds of a 20 ms sleep plus idle(100); the sleep lets background threads
        // finish before the looper delivers their results. A condition still false after the loop
        // fails the assertion below instead of hanging the test.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            LocalServerRule.runStartedServices();
            Thread.sleep(20);
            idle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The home's albums come from the server; an album opens its grid, a photo its pager, a swipe the next photo. */
    @Test
    public void albumsToAnAlbumsPhotosThenSwipeToTheNext() throws Exception {
        // Album 7 gets two photos; the subtitle checked below joins the album's description with
        // that count: "Main stage\n2 photos".
        localServer.server.addAlbum("7", "Friday", "Main stage", false);
        localServer.server.addPhoto("7", "Crowd", "Ann", new byte[] {1});
        localServer.server.addPhoto("7", "Stage", "Bob", new byte[] {2});

        MainMobileActivity activity = launchHome();
        assertEquals(AlbumsListFragment.class, current(activity).getClass());
        ListView albums = loadedList(current(activity).getView());
        // The adapter is empty until the loader delivers the server's albums, so the count is
        // polled rather than read once.
        waitFor(() -> albums.getAdapter().getCount() == 1);
        View album = albums.getAdapter().getView(0, null, albums);
        assertEquals("Friday", ((TextView) album.findViewById(R.id.go_list_view_cell_title)).getText().toString());
        assertEquals("Main stage\n2 photos", ((TextView) album.findViewById(R.id.go_list_view_cell_subtitle)).getText().toString());

        albums.performItemClick(album, 0, 0);
        idle(1000);
        assertEquals(PhotosListFragment.class, current(activity).getClass());
        GridView grid = current(activity).getView().findViewById(R.id.photos_gridview);
        waitFor(() -> grid.getAdapter().getCount() == 2);

        // The grid's first cell opens on "Stage", the photo added last; the swipe to index 1 then
        // reaches "Crowd", the one added first.
        grid.performItemClick(null, 0, 0);
        // The click only records the intent on the shadow; the pager screen exists only once it is
        // built from that intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        GOOneFragmentActivity photos = Robolectric.buildActivity(GOOneFragmentActivity.class, opened).setup().get();
        TextView title = photos.findViewById(R.id.title);
        waitFor(() -> "Stage".contentEquals(title.getText()));
        assertEquals("Bob", ((TextView) photos.findViewById(R.id.subtitle)).getText().toString());

        ViewPager pager = photos.findViewById(R.id.paged_view);
        // A negative distance moves the pages left, toward the next photo. A drag of 60% of the
        // width is enough for endFakeDrag to settle on index 1.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.6f);
        pager.endFakeDrag();
        idle(1000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Crowd", title.getText().toString());
        assertEquals("Ann", ((TextView) photos.findViewById(R.id.subtitle)).getText().toString());
    }

    /**
     * The photobooth shows the chosen frame, takes the picture, saves it as a JPEG of the
     * frame's square (80% of the 720 px wide screen) and offers the app's own upload among the shares.
     */
    @Test
    @Config(shadows = JpegCamera.class)
    public void photoboothSavesTheFramedPictureAndSharesItToTheAppsUpload() throws Exception {
        // takeFramedPicture leaves frame 1 selected, and the share intent carries the saved file's
        // path in EXTRA_PHOTO_FRAME.
        Intent share = takeFramedPicture(openPhotobooth());

        assertEquals("The photo was saved to your gallery.", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        File photo = new File(share.getStringExtra(PhotoFrameShareActivity.EXTRA_PHOTO_FRAME));
        // The file lands in the app's external Pictures directory, which is usable because
        // takeFramedPicture set storage to mounted.
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getParentFile());
        byte[] saved = Files.readAllBytes(photo.toPath());
        Bitmap framed = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        // 576 = 0.8 × 720. The qualifiers give 360 dp at xhdpi (2×), which is 720 px of screen
        // width, so the saved square does not follow the camera's 640 x 480 size.
        assertEquals(576, framed.getWidth());
        assertEquals(576, framed.getHeight());
        // The centre pixel (288, 288) lies inside the frame's border, so it shows the camera's
        // colour, within assertColor's tolerance for JPEG drift.
        assertColor(PHOTO, framed.getPixel(288, 288));

        PhotoFrameShareActivity shareScreen = Robolectric.buildActivity(PhotoFrameShareActivity.class, share).setup().get();
        shareScreen.findViewById(R.id.btn_share).performClick();
        // The chooser's first row is built straight from the dialog's adapter, so its texts can be
        // read without any layout pass.
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().getListView();
        View upload = choices.getAdapter().getView(0, null, choices);
        assertEquals(shareScreen.getString(R.string.app_name), ((TextView) upload.findViewById(R.id.chooser_title)).getText().toString());
        assertEquals("Send to the festival photo album", ((TextView) upload.findViewById(R.id.chooser_subtitle)).getText().toString());
    }

    /**
     * The photobooth's picture sent through the app's own upload: the terms once, title and
     * author, the upload under a progress notification; the photobooth's gallery then lists it.
     */
    @Test
    @Config(shadows = JpegCamera.class)
    public void photoboothPictureSentWithTitleAndAuthorThenListed() throws Exception {
        // The booth screen is kept because the end of the test uses its gallery button.
        GOOneFragmentActivity booth = openPhotobooth();
        PhotoFrameShareActivity shareScreen = Robolectric.buildActivity(PhotoFrameShareActivity.class, takeFramedPicture(booth)).setup().get();

        PhotoSendActivity send = chooseTheAppsUpload(shareScreen);
        // PhotoSendActivity first starts the terms screen for a result. The test builds that
        // screen and validates it, then hands its result code and intent back to the send screen
        // with receiveResult.
        ShadowActivity.IntentForResult terms = shadowOf(send).getNextStartedActivityForResult();
        GOOneFragmentActivity termsScreen = Robolectric.buildActivity(GOOneFragmentActivity.class, terms.intent).setup().get();
        termsScreen.findViewById(R.id.button_validate).performClick();
        assertTrue(termsScreen.isFinishing());
        shadowOf(send).receiveResult(terms.intent, shadowOf(termsScreen).getResultCode(), shadowOf(termsScreen).getResultIntent());
        // The album field is already filled with the booth's album; only the title and the author
        // are typed in.
        assertEquals("Photo booth", ((TextView) send.findViewById(R.id.photo_send_album_value)).getText().toString());
        ((EditText) send.findViewById(R.id.photo_send_title)).setText("Sunset");
        ((EditText) send.findViewById(R.id.photo_send_author_value)).setText("Ann");
        // Validating closes the form with a toast, and the upload itself only runs at
        // runStartedServices below. That order lets the interceptor be installed first.
        send.findViewById(R.id.photo_send_validate).performClick();
        assertTrue(send.isFinishing());
        assertEquals("Sending your photo…", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // What the notification shows while the photo goes up, then after.
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Filled by the interceptor: each HTTP request of the sync service records the
        // notification under id 51966 as it was at that moment.
        List<Notification> whileSending = new ArrayList<>();
        // The static httpClient is swapped for a copy of the service's client that has one more
        // interceptor. Requests still proceed unchanged, but each one first snapshots the
        // notification.
        ReflectionHelpers.setStaticField(GCSyncService.class, "httpClient", GCSyncService.getHttpClient(send).newBuilder().addInterceptor(chain -> {
            whileSending.add(shadowOf(notifications).getNotification(51966));
            return chain.proceed(chain.request());
        }).build());
        LocalServerRule.runStartedServices();
        // Exactly one request, the upload. At its start the notification is ongoing and reads "0%"
        // of a maximum of 100.
        assertEquals(1, whileSending.size());
        assertTrue((whileSending.get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("0%", whileSending.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(100, whileSending.get(0).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        // Once the service has run, the same id holds the final text, and the server's first photo
        // carries the title and author typed into the form.
        assertEquals("Your photo was sent.", shadowOf(notifications).getNotification(51966).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Sunset", localServer.server.getPhotos("").get(0).title);
        assertEquals("Ann", localServer.server.getPhotos("").get(0).author);

        // The terms are not asked again: the form opens alone.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The queue of started activities was cleared on the line above so that intents left from
        // the first pass cannot satisfy this null check. The second send screen therefore starts
        // nothing of its own.
        assertNull(shadowOf(chooseTheAppsUpload(shareScreen)).getNextStartedActivity());

        booth.findViewById(R.id.btn_see_gallery).performClick();
        GOOneFragmentActivity gallery = Robolectric.buildActivity(GOOneFragmentActivity.class, shadowOf(booth).getNextStartedActivity()).setup().get();
        GridView grid = gallery.findViewById(R.id.photos_gridview);
        // The booth's gallery loads from the server and lists the single uploaded photo.
        waitFor(() -> grid.getAdapter().getCount() == 1);
    }

    /** The share button, then the chooser's first entry: the app's own upload. */
    private static PhotoSendActivity chooseTheAppsUpload(PhotoFrameShareActivity shareScreen) {
        // Each call opens a new chooser, and getLatestAlertDialog takes the one just shown, so the
        // helper works again on the same share screen.
        shareScreen.findViewById(R.id.btn_share).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent upload = shadowOf(shareScreen).getNextStartedActivity();
        assertEquals(PhotoSendActivity.class.getName(), upload.getComponent().getClassName());
        return Robolectric.buildActivity(PhotoSendActivity.class, upload).setup().get();
    }

    /** The colour at the left edge of the frame the camera screen shows. */
    private static int frameEdge(ImageView overlay) {
        // The frame is the overlay's background bitmap. The pixel 2 px from its left edge at half
        // height is on the border, where the two sample frames differ.
        Bitmap frame = ((BitmapDrawable) overlay.getBackground()).getBitmap();
        return frame.getPixel(2, frame.getHeight() / 2);
    }

    /**
     * Compares the blue, green and red bytes (shifts 0, 8 and 16), each within 23, and ignores
     * alpha. For example, PHOTO's blue 0xCC = 204 accepts 181 to 227. The failure message is the
     * actual colour in hex.
     */
    private static void assertColor(int expected, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) < 24);
        }
    }

    /** The camera, as Robolectric's but handing over a JPEG picture (640 x 480, one colour). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {

        /**
         * The Camera this shadow stands for, handed back to the jpeg callback.
         */
        @RealObject
        private Camera camera;

        /**
         * Synchronously calls the shutter callback, then the jpeg callback with a 640 x 480 image
         * of PHOTO compressed at quality 90. The raw callback is never called.
         */
        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(PHOTO);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            shutter.onShutter();
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /** From the start, the left menu's venues, the Food Court's page and its words "the photobooth" (internal://photobooth). */
    private static GOOneFragmentActivity openPhotobooth() throws Exception {
        MainMobileActivity activity = launchHome();
        // Clicks the left drawer's view tagged "venues/R:100005" to open the venues list.
        activity.findViewById(R.id.left_drawer).findViewWithTag("venues/R:100005").performClick();
        idle(1000);
        ListView venues = loadedList(current(activity).getView());
        // The adapter can still be null right after the click, so it is checked before its count.
        waitFor(() -> venues.getAdapter() != null && venues.getAdapter().getCount() > 0);
        // Clicks every row titled "Food Court"; the loop does not stop at the first match.
        for (int i = 0; i < venues.getAdapter().getCount(); i++) {
            Object venue = venues.getAdapter().getItem(i);
            if (venue instanceof GODatabaseHashMap && "Food Court".equals(((GODatabaseHashMap) venue).getString("Title"))) {
                venues.performItemClick(venues, i, 0);
            }
        }
        // The venue's page loads asynchronously, so the description view is awaited before its
        // text is read.
        waitFor(() -> current(activity).getView().findViewById(R.id.description_text_view) != null);
        TextView description = current(activity).getView().findViewById(R.id.description_text_view);
        Spanned text = (Spanned) description.getText();
        // Only the clickable span covering exactly "the photobooth" is clicked. Its start of the
        // booth activity is recorded on the home's shadow.
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if ("the photobooth".contentEquals(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)))) {
                link.onClick(description);
            }
        }
        Intent booth = shadowOf(activity).getNextStartedActivity();
        assertNotNull(booth);
        return Robolectric.buildActivity(GOOneFragmentActivity.class, booth).setup().get();
    }

    /**
     * With a back camera, the camera allowed and storage mounted: "Take a photo", the next frame,
     * the shutter; returns the share screen's intent once the picture is saved.
     */
    private static Intent takeFramedPicture(GOOneFragmentActivity booth) throws Exception {
        // Registers a back camera at 90° as camera 0 so that the take screen finds one. The
        // granted permissions and mounted storage let it shoot and save without prompts.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        booth.findViewById(R.id.btn_take_picture).performClick();
        Intent opened = shadowOf(booth).getNextStartedActivity();
        assertNotNull(opened);
        PhotoFrameTakeActivity camera = Robolectric.buildActivity(PhotoFrameTakeActivity.class, opened).setup().get();
        // Lets the camera screen finish setting up before the overlay's background is read.
        idle(1000);
        ImageView overlay = camera.findViewById(R.id.camera_overlay);
        assertColor(FRAME_0, frameEdge(overlay));
        // The change button moves from the first sample frame to the second, as the two edge
        // colours show.
        camera.findViewById(R.id.btn_change_overlay).performClick();
        assertColor(FRAME_1, frameEdge(overlay));
        camera.findViewById(R.id.btn_take).performClick();
        // Saving completes off the click, so the test waits until the share screen's intent has
        // been recorded.
        waitFor(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent share = shadowOf(camera).getNextStartedActivity();
        assertEquals(PhotoFrameShareActivity.class.getName(), share.getComponent().getClassName());
        return share;
    }
}
