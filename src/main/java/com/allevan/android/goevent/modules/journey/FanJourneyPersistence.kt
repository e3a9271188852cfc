/*
 * Stores fan journey data in SecureSharedPreferences. Per-venue event lists are kept under one key
 * as a single Gson JSON map from venue id to a list of events. Every read decodes the whole map.
 * Every append reads the map, changes one venue's list and writes the whole map back. Attended
 * show ids are kept as a string set and turned into Ints when fetched. Removed shows live in
 * separate "goevent" preferences.
 */
package com.allevan.android.goevent.modules.journey

import android.content.Context
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils

private const val FANJOURNEY_SHAREDPREF = "journey"

class FanJourneyPersistence(val context: Context) {
    /**
     * When nothing is stored this decodes to an empty map, so isEmpty returns true and lastEvent
     * returns null.
     */
    private val EMPTY_JSON = "{}"
    private val sharedPrefs = SecureSharedPreferences(FANJOURNEY_SHAREDPREF, context)

    private fun writeVenueEvents(venueId: String, events: List<FanJourneyEvent>) {
        // The venue's list is replaced inside the full map, and other venues' entries are written
        // back unchanged.
        val map = getJourneyEvents()

        map[venueId] = events.toMutableList()
        val writingJson = Gson().toJson(map)
        sharedPrefs.edit().putString(GOUtils.getJourneyEventsKey(), writingJson).apply()
    }

    /**
     * For example, a venue with two stored events has three after this call; an unknown venue
     * starts a new one-element list.
     */
    fun appendEvent(event: FanJourneyEvent) {
        val previousEvents = getJourneyEvents()
        val events = previousEvents[event.venueId] ?: mutableListOf()

        events.add(event)
        writeVenueEvents(event.venueId, events)
    }

    /**
     * Each venue maps to its events' string forms, one per line; three events give three
     * newline-separated lines.
     */
    fun filenameToLog(): Map<String, String> {
        val map = getJourneyEvents()
        val filenameToLog = hashMapOf<String, String>()

        map.forEach {
            filenameToLog[it.key] = it.value.joinToString("\n")
        }
        return filenameToLog.toMutableMap()
    }

    /** The venue's last stored transition, or null. */
    fun lastEvent(venueId: String): FanJourneyEvent? = getJourneyEvents()[venueId]?.lastOrNull()

    fun isEmpty(): Boolean {
        return getJourneyEvents().isEmpty()
    }

    private fun getJourneyEvents(): HashMap<String, MutableList<FanJourneyEvent>> {
        val eventsJson = sharedPrefs.getString(GOUtils.getJourneyEventsKey(), EMPTY_JSON)!!
        // Kotson's reified fromJson supplies the generic map type to Gson.
        return Gson().fromJson(eventsJson)
    }

    /**
     * Each stored string is parsed with toInt, so any non-numeric entry throws
     * NumberFormatException.
     */
    fun fetchAttendedShows() : Set<Int>{
        val shows = hashSetOf<Int>()
        val showsIds = sharedPrefs.getStringSet(GOUtils.getJourneyShowsIds(), hashSetOf())
        showsIds?.forEach {
            shows.add(it.toInt())
        }
        return shows
    }

    fun addAttendedShow(showId : Int?) : Boolean {
        showId?.let {
            // The stored set is copied into a new mutable set before it is changed.
            val shows = sharedPrefs.getStringSet(GOUtils.getJourneyShowsIds(), hashSetOf())?.toMutableSet()
            // The method returns true only for a new id; a null or duplicate id returns false and
            // writes nothing.
            if (shows?.add(showId.toString()) == true){
                sharedPrefs.edit().remove(GOUtils.getJourneyShowsIds())
                        .putStringSet(GOUtils.getJourneyShowsIds(), shows)
                        .apply()
                return true
            }
        }
        return false
    }

    fun removeNonAttendedShow(showId : Int?){
        showId?.let {
            val shows = sharedPrefs.getStringSet(GOUtils.getJourneyShowsIds(), hashSetOf())?.toMutableSet()
            // Nothing is written when the id is null or not stored.
            if (shows?.remove(showId.toString()) == true){
                sharedPrefs.edit()
                        .putStringSet(GOUtils.getJourneyShowsIds(), shows)
                        .apply()
            }
        }
    }

    fun loadShowsRemoved() : HashSet<String> {
        // Unlike the other sets, this one is read from the "goevent" preferences and cast to
        // HashSet.
        return SecureSharedPreferences("goevent", context).getStringSet(GOUtils.getJourneyShowsRemovedKey(), hashSetOf()) as HashSet<String>
    }

    fun saveShowsRemoved(showsRemoved : HashSet<String>) {
        SecureSharedPreferences("goevent", context).edit().putStringSet(GOUtils.getJourneyShowsRemovedKey(), showsRemoved).apply()
    }


}
