package com.allevan.android.goevent.modules.journey

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.allevan.android.goevent.derivation.Constants
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.journey.extension.fromPartial
import com.allevan.android.goevent.modules.journey.extension.intersection
import com.allevan.android.goevent.modules.journey.extension.interval
import com.allevan.android.goevent.modules.journey.extension.plus
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import java.util.Date

/**
 * The fan journey. During the festival, geofences around the venues (config journey_geofences:
 * partials REQUEST_ID:LATITUDE:LONGITUDE:RADIUS separated by commas, the request id being the
 * venue id) tell when the fan enters and leaves a venue. Every transition is kept in the journey;
 * leaving a venue keeps as attended each of its shows that the stay overlapped for
 * MIN_ATTENDED_MINUTES (the whole show when it is shorter).
 */
class FanJourneyManager private constructor(context: Context) : GOManager {

    companion object {
        private const val GEOFENCES_KEY = "journey_geofences"
        private const val MIN_ATTENDED_MINUTES = 15
        /** How long a show without an end time lasts (see the schedule database). */
        private const val DEFAULT_SHOW_MINUTES = 75
        private const val LOCATION_INTERVAL_MILLIS = 5 * 60 * 1000L

        private var instance: FanJourneyManager? = null

        fun from(context: Context): FanJourneyManager {
            return instance ?: FanJourneyManager(context).also { instance = it }
        }
    }

    private val context: Context = context.applicationContext ?: context
    private val persistence = FanJourneyPersistence(this.context)

    /** When the fan entered each venue not left yet, by venue id. */
    private val entries = HashMap<String, Date>()

    /** Starts the journey when the festival is on and fine location is granted. */
    fun startIfDuringFestival(activity: Activity) {
        start(activity)
    }

    /** A content update may change the venues or the festival's days: starts again. */
    fun resetMonitoringAfterOTA(context: Context) {
        stop(context)
        start(context)
    }

    /** Geofences do not survive a reboot: a running journey registers them again. */
    fun resetOnReboot(context: Context) {
        if (prefs(context).getBoolean(GOUtils.getJourneyIsRunningKey(), false)) {
            start(context)
        }
    }

    /** Brings back the shows the user removed from the journey. */
    fun clearShowsRemoved() {
        persistence.saveShowsRemoved(HashSet())
    }

    /** Nothing is cached: the geofences and shows are read when needed. */
    override fun flush(context: Context) {
    }

    /**
     * A geofence transition (Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT) of a venue at date.
     */
    fun onGeofenceTransition(venueId: String, transition: Int, date: Date) {
        // Read before this transition is stored: after a process restart, the stay began at the
        // venue's last stored transition when that is an entry.
        val lastStored = persistence.lastEvent(venueId)
        persistence.appendEvent(FanJourneyEvent(venueId, transition, date.time))
        when (transition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> entries[venueId] = date
            Geofence.GEOFENCE_TRANSITION_EXIT -> (entries.remove(venueId)
                    ?: lastStored?.takeIf { it.transition == Geofence.GEOFENCE_TRANSITION_ENTER }?.let { Date(it.time) })
                    ?.let { keepAttendedShows(venueId, it..date) }
        }
    }

    /**
     * The journey runs (and is marked running) only with geofences to watch.
     */
    @SuppressLint("MissingPermission")
    private fun start(context: Context) {
        val config = GOConfigManager.from(context)
        val geofences = if (config.currentPeriod == Constants.GOSchedulePeriod.During
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            geofences(config)
        } else {
            emptyList()
        }

        if (geofences.isNotEmpty()) {
            LocationServices.getGeofencingClient(context).addGeofences(
                    GeofencingRequest.Builder()
                            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                            .addGeofences(geofences)
                            .build(),
                    pendingIntent(context, GeofenceTransitionReceiver::class.java))
            // Regular fixes keep the geofence transitions timely.
            LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(
                    LocationRequest()
                            .setInterval(LOCATION_INTERVAL_MILLIS)
                            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY),
                    pendingIntent(context, LocationUpdateReceiver::class.java))
        }
        prefs(context).edit().putBoolean(GOUtils.getJourneyIsRunningKey(), geofences.isNotEmpty()).apply()
    }

    private fun stop(context: Context) {
        LocationServices.getGeofencingClient(context).removeGeofences(pendingIntent(context, GeofenceTransitionReceiver::class.java))
        LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(pendingIntent(context, LocationUpdateReceiver::class.java))
    }

    /**
     * The configured geofences, watched until the end of the festival's last day.
     */
    private fun geofences(config: GOConfigManager): List<Geofence> {
        val lastDay = GCSQLiteUtils.dateFromSQLiteDate(config.getString("event_date_end"))
        val expiration = if (lastDay != null) (lastDay + 24 * 60).time - System.currentTimeMillis() else Geofence.NEVER_EXPIRE

        return config.getString(GEOFENCES_KEY).orEmpty()
                .split(",")
                .filter { it.isNotBlank() }
                .mapNotNull {
                    Geofence.Builder().fromPartial(it.trim())
                            ?.setExpirationDuration(expiration)
                            ?.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
                            ?.build()
                }
    }

    private fun keepAttendedShows(venueId: String, stay: ClosedRange<Date>) {
        GOSQLiteProvider.getInstance(context).database.rawQuery(
                "SELECT _id, date_start, time_start, date_end, time_end FROM Shows WHERE venue_id = ?",
                arrayOf(venueId)).use { cursor ->
            while (cursor.moveToNext()) {
                val start = GCSQLiteUtils.datetimeFromSQLiteDate(cursor.getString(1) + " " + cursor.getString(2)) ?: continue
                val end = cursor.getString(4)?.let {
                    GCSQLiteUtils.datetimeFromSQLiteDate((cursor.getString(3) ?: cursor.getString(1)) + " " + it)
                } ?: start + DEFAULT_SHOW_MINUTES
                val show = start..end
                val overlap = show.intersection(stay)?.interval ?: continue
                if (overlap >= minOf(MIN_ATTENDED_MINUTES, show.interval)) {
                    persistence.addAttendedShow(cursor.getInt(0))
                }
            }
        }
    }

    /** The system fills in the location or transition, so the intents must stay mutable. */
    private fun pendingIntent(context: Context, receiver: Class<*>): PendingIntent =
            PendingIntent.getBroadcast(context, 0, Intent(context, receiver),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)

    private fun prefs(context: Context) = SecureSharedPreferences(GOUtils.SHARED_PREFS, context)
}
