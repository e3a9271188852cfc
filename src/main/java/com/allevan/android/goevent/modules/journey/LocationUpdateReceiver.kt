/*
 * Takes broadcasts that carry location results and writes the newest fix's coordinates to the
 * debug log; it keeps no state.
 */
package com.allevan.android.goevent.modules.journey

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.location.LocationResult

/**
 * Broadcast receiver that logs the last location of each location result it receives.
 */
class LocationUpdateReceiver : BroadcastReceiver() {
    private val TAG = "LocationReceiver"

    override fun onReceive(context: Context?, intent: Intent?) {
        // Intents without a LocationResult, including null ones, are ignored.
        if (LocationResult.hasResult(intent)) {
            val locationResult = LocationResult.extractResult(intent)
            val lastLocation = locationResult?.lastLocation
            // When there is no last location, the message reads "(null,null)".
            Log.d(TAG, "Location: (${lastLocation?.latitude},${lastLocation?.longitude})")
        }
    }
}
