package com.allevan.android.goevent.modules.journey

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.GeofencingEvent
import java.util.Date

/**
 * Receives the fan journey's geofence transitions and hands each venue entered or left to
 * FanJourneyManager.
 */
class GeofenceTransitionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val event = GeofencingEvent.fromIntent(intent)
        if (event == null || event.hasError()) {
            return
        }
        val now = Date()
        event.triggeringGeofences.forEach {
            FanJourneyManager.from(context).onGeofenceTransition(it.requestId, event.geofenceTransition, now)
        }
    }
}
