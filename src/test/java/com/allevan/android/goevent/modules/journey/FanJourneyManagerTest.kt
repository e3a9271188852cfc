package com.allevan.android.goevent.modules.journey

import android.Manifest
import android.app.Activity
import android.app.Application
import com.allevan.android.goevent.LocalServerRule
import com.allevan.android.goevent.modules.journey.extension.minus
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.LocationServices
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import java.util.Date

/**
 * During the festival, with fine location granted, the journey watches the configured venues;
 * leaving a venue keeps the shows the stay covered as attended.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class FanJourneyManagerTest {

    @After
    fun forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons()
    }

    @Test
    fun stayAtAVenueKeepsItsShowAsAttended() {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = FanJourneyManager.from(context)
        manager.startIfDuringFestival(Robolectric.buildActivity(Activity::class.java).create().get())
        assertTrue(LocationServices.getGeofencingClient(context).geofences.any { it.requestId == "3" })

        // Show 9 of the sample festival is on venue 3 from three to two hours ago; show 18 is tomorrow.
        val now = Date()
        manager.onGeofenceTransition("3", Geofence.GEOFENCE_TRANSITION_ENTER, now - 4 * 60)
        manager.onGeofenceTransition("3", Geofence.GEOFENCE_TRANSITION_EXIT, now - 60)

        val attended = FanJourneyPersistence(context).fetchAttendedShows()
        assertTrue(9 in attended)
        assertFalse(18 in attended)
    }

    @Test
    fun stayOverAProcessRestartKeepsItsShowAsAttended() {
        val context = RuntimeEnvironment.getApplication()
        // Show 9 of the sample festival is on venue 3 from three to two hours ago.
        val now = Date()
        FanJourneyManager.from(context).onGeofenceTransition("3", Geofence.GEOFENCE_TRANSITION_ENTER, now - 4 * 60)
        // The process ends during the stay; a new one hears the exit.
        ReflectionHelpers.setStaticField(FanJourneyManager::class.java, "instance", null)
        FanJourneyManager.from(context).onGeofenceTransition("3", Geofence.GEOFENCE_TRANSITION_EXIT, now - 60)

        assertTrue(9 in FanJourneyPersistence(context).fetchAttendedShows())
    }
}
