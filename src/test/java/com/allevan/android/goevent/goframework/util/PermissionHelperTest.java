package com.allevan.android.goevent.goframework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.gcframework.GCOneFragmentActivity;
import com.allevan.android.goevent.goframework.GOOneFragmentActivity;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * A screen asks for the camera: the system prompt comes up, and a refusal (the screen hands the
 * answer on) is recorded and explained in a dialog, the feature not going on; once granted, the
 * feature goes on at once without a prompt.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionHelperTest {

    private final boolean[] featureStarted = {false};

    private final PermissionHelper.SimpleRequestPermissionListener feature =
            new PermissionHelper.SimpleRequestPermissionListener(PermissionHelper.PermissionCode.CAMERA) {
                @Override
                public void onRequestPermissions() {
                    featureStarted[0] = true;
                }
            };

    @After
    public void forgetManagers() {
        for (Class<?> manager : new Class<?>[] {GOColorManager.class, GOImageManager.class, GOLocaleManager.class,
                GOMetricsManager.class, GOTextManager.class, PermissionHelper.class}) {
            ReflectionHelpers.setStaticField(manager, "instance", null);
        }
    }

    private static GOOneFragmentActivity openScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GOOneFragmentActivity.class)
                .putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS, Fragment.class.getName());
        return Robolectric.buildActivity(GOOneFragmentActivity.class, intent).setup().get();
    }

    @Test
    public void refusedCameraShowsTheRefusalDialog() {
        GOOneFragmentActivity activity = openScreen();

        PermissionHelper.with(activity).checkCameraPermission(feature);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(GOTextManager.from(activity).getString(147), shadowOf(dialog).getMessage().toString());
        assertFalse(featureStarted[0]);
        assertFalse(new SecureSharedPreferences("goevent", activity).getBoolean(GOUtils.getCameraPermissionKey(), true));
    }

    @Test
    public void grantedCameraGoesOnWithoutPrompt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        GOOneFragmentActivity activity = openScreen();

        PermissionHelper.with(activity).checkCameraPermission(feature);

        assertTrue(featureStarted[0]);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
