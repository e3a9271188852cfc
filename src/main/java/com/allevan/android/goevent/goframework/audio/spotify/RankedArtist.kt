/*
 * Artist with its position in a top list, which it can send as a user metric event, with name, id
 * and rank under fixed keys.
 */
package com.allevan.android.goevent.goframework.audio.spotify

import android.content.Context
import android.os.Bundle

import com.allevan.android.goevent.goframework.manager.GOMetricsManager

data class RankedArtist(
    val name: String,
    val id: String,
    val rank: Int
) {
    fun sendAsMetric(context: Context) {
        val bundle = Bundle()
        bundle.putString("event_artist", name)
        bundle.putString("event_artist_id", id)
        bundle.putInt("event_rank", rank)
        GOMetricsManager.from(context).sendUserEvent("top_artist", bundle)
    }
}
