package com.allevan.android.goevent.modules.photobooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListAdapter;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.share.GOActivityResolveInfo;
import com.allevan.android.goevent.modules.photos.PhotoSendActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/**
 * J33: a picture taken in the photo booth is saved as a square JPEG with the frame on it, the share
 * screen opens on it and its chooser offers the app's own upload.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoFrameTest {

    @Before
    public void backCameraAndStorage() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void takenPictureIsSavedFramedThenOpenedForSharing() throws Exception {
        PhotoFrameTakeActivity activity = Robolectric.buildActivity(PhotoFrameTakeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        int side = activity.findViewById(R.id.camera_overlay).getWidth();
        assertTrue(side > 0);

        activity.saveCapturedPhoto(jpeg(640, 480), true);
        Intent share = null;
        for (int i = 0; i < 200 && share == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            share = shadowOf(activity).getNextStartedActivity();
        }

        assertNotNull(share);
        assertEquals(PhotoFrameShareActivity.class.getName(), share.getComponent().getClassName());
        byte[] saved = Files.readAllBytes(new File(share.getStringExtra(PhotoFrameShareActivity.EXTRA_PHOTO_FRAME)).toPath());
        Bitmap framed = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals(side, framed.getWidth());
        assertEquals(side, framed.getHeight());
    }

    @Test
    public void shareChooserOffersTheAppsOwnUpload() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "framed.jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoFrameShareActivity.class)
                .putExtra(PhotoFrameShareActivity.EXTRA_PHOTO_FRAME, photo.getPath());
        PhotoFrameShareActivity shareActivity = Robolectric.buildActivity(PhotoFrameShareActivity.class, intent).setup().get();

        shareActivity.findViewById(R.id.btn_share).performClick();

        ListAdapter choices = shareActivity.shareDialog.getListView().getAdapter();
        Intent upload = null;
        for (int i = 0; i < choices.getCount(); i++) {
            GOActivityResolveInfo choice = (GOActivityResolveInfo) choices.getItem(i);
            Intent target = choice.launchStrategy.getTarget(new Intent(Intent.ACTION_SEND));
            if (target.getComponent() != null && PhotoSendActivity.class.getName().equals(target.getComponent().getClassName())) {
                upload = target;
            }
        }
        assertNotNull(upload);
        assertEquals(photo.getPath(), upload.getStringExtra(PhotoSendActivity.EXTRA_PHOTO_PATH));
        assertEquals("", upload.getStringExtra(PhotoSendActivity.EXTRA_ALBUM_ID));
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
