package com.allevan.android.goevent.modules.qrscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * J37: a scanned link opens; a scan that is not a link shows the error toast.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRCodeFragmentTest {

    @After
    public void forgetManagers() {
        for (Class<?> manager : new Class<?>[] {GOColorManager.class, GOImageManager.class, GOLocaleManager.class,
                GOMetricsManager.class, GOTextManager.class}) {
            ReflectionHelpers.setStaticField(manager, "instance", null);
        }
    }

    @Test
    public void scannedLinkOpensOtherTextShowsError() {
        Context context = RuntimeEnvironment.getApplication();
        GOOneFragmentActivity activity = Robolectric.buildActivity(GOOneFragmentActivity.class,
                FeatureHelper.createModalFragmentActivity(context, QRCodeFragment.class)).setup().get();
        QRCodeFragment fragment = (QRCodeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);

        fragment.onActivityResult(0, Activity.RESULT_OK, new Intent()
                .putExtra(CaptureActivity.SCAN_RESULT, "https://example.org/lineup").putExtra(CaptureActivity.SCAN_RESULT_FORMAT, "QR_CODE"));

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://example.org/lineup"), opened.getData());
        assertEquals(0, ShadowToast.shownToastCount());

        fragment.onActivityResult(0, Activity.RESULT_OK, new Intent()
                .putExtra(CaptureActivity.SCAN_RESULT, "FESTIVAL-2019").putExtra(CaptureActivity.SCAN_RESULT_FORMAT, "QR_CODE"));

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
