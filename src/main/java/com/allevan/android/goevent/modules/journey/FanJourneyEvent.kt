package com.allevan.android.goevent.modules.journey

/**
 * One geofence transition of the fan journey: the venue (the geofence's request id), the
 * transition (Geofence.GEOFENCE_TRANSITION_ENTER or _EXIT) and when it happened, in milliseconds.
 */
data class FanJourneyEvent(val venueId: String, val transition: Int, val time: Long)
