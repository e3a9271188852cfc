package com.allevan.android.goevent.modules.journey

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.GCOneFragmentActivity
import com.allevan.android.goevent.goframework.GOOneFragmentActivity
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.PermissionHelper
import com.allevan.android.goevent.goframework.web.WebContentFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/**
 * Without fine location the journey page shows a footer asking for it; once the user grants it
 * from the footer's prompt, the footer goes.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FanJourneyWebFragmentTest {

    @After
    fun forgetManagers() {
        for (manager in listOf(GOColorManager::class.java, GOImageManager::class.java, GOLocaleManager::class.java,
                GOMetricsManager::class.java, GOTextManager::class.java, PermissionHelper::class.java)) {
            ReflectionHelpers.setStaticField(manager, "instance", null)
        }
    }

    @Test
    fun footerAsksForLocationAndGoesOnceGranted() {
        val args = Bundle()
        args.putString(WebContentFragment.ARGS_URL, "https://example.org/journey")
        val intent = Intent(RuntimeEnvironment.getApplication(), GOOneFragmentActivity::class.java)
                .putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_CLASS, FanJourneyWebFragment::class.java.name)
                .putExtra(GCOneFragmentActivity.EXTRA_FRAGMENT_ARGS, args)
        val activity = Robolectric.buildActivity(GOOneFragmentActivity::class.java, intent).setup().get()
        val footer = activity.findViewById<Button>(R.id.web_view_button)!!
        assertEquals(View.VISIBLE, footer.visibility)

        footer.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                intArrayOf(PackageManager.PERMISSION_GRANTED))

        assertEquals(View.GONE, footer.visibility)
    }
}
