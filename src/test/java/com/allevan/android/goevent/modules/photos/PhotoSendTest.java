/*
 * Builds a send intent that points at a real JPEG in the cache directory and launches
 * PhotoSendActivity. That activity starts another screen for a result, and the test takes this to
 * be the terms screen. The test answers RESULT_CANCELED and then checks three things: the activity
 * is finishing, the terms-of-use flag is still false in the "goevent" preferences, and no service
 * was started.
 */
package com.allevan.android.goevent.modules.photos;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Sending a photo asks for the terms of use first; declined, nothing is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoSendTest {

    @Rule
    public final LocalServerRule rule = new LocalServerRule();

    @Test
    public void termsDeclinedClosesWithoutSending() throws Exception {
        PhotoSendActivity activity = Robolectric.buildActivity(PhotoSendActivity.class, sendIntent()).setup().get();
        // Takes the first activity started for a result as the terms request to answer.
        ShadowActivity.IntentForResult terms = shadowOf(activity).getNextStartedActivityForResult();

        // Answers the request with RESULT_CANCELED and no data.
        shadowOf(activity).receiveResult(terms.intent, Activity.RESULT_CANCELED, null);

        assertTrue(activity.isFinishing());
        // The default is false, so this passes both when the flag is missing and when it is stored
        // as false.
        assertFalse(new SecureSharedPreferences("goevent", activity).getBoolean(GOUtils.getTermOfUseKey(), false));
        // No started service means no upload began.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    private static Intent sendIntent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File photo = new File(context.getCacheDir(), "photo.jpg");
        // A 40 by 30 bitmap filled with one colour and compressed as a JPEG at quality 90 gives
        // the activity a decodable image file.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return new Intent(context, PhotoSendActivity.class)
                .putExtra(PhotoSendActivity.EXTRA_ALBUM_ID, "7")
                .putExtra(PhotoSendActivity.EXTRA_ALBUM_TITLE, "Friday")
                .putExtra(PhotoSendActivity.EXTRA_PHOTO_PATH, photo.getPath());
    }
}
