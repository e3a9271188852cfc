package com.allevan.android.goevent.modules.journey.extension

import android.util.Log
import com.google.android.gms.location.Geofence

/**
 * Parse a partial geofence and add it to the current builder
 * A partial geofence is of the form: REQUEST_ID:LATITUDE:LONGITUDE:RADIUS
 *
 * @param[partial] The partial format to parse
 * @return A completed builder if it succeeded, null otherwise.
 */
fun Geofence.Builder.fromPartial(partial: String): Geofence.Builder? {
    var builder: Geofence.Builder? = null
    val fields = partial.split(":")
    if (fields.size == 4) {
        // The request id is set before any numeric field is parsed.
        this.setRequestId(fields[0])
        try {
            builder = this.setCircularRegion(fields[1].toDouble(), fields[2].toDouble(), fields[3].toFloat())
        } catch (e: NumberFormatException) {
            Log.w(Geofence.Builder::class.java.name, "Could not parse numerical fields in the following partial: $partial")
        }

    } else {
        Log.w(Geofence.Builder::class.java.name, "Provided fields does not match required number of field in the following partial: $partial")
    }

    // This is null on a wrong field count or a bad number; otherwise it is the receiver with the
    // region set.
    return builder
}
