/*
 * Background task that asks the Spotify Web API for the user's top items of one type and turns
 * each item into a ranked artist. The URL is built from the constructor values and passed through
 * the sync service's local URL mapping. It is then sent as an authenticated request, and the list
 * keeps the server's order.
 */
package com.allevan.android.goevent.goframework.audio.spotify

import android.content.Context
import android.os.AsyncTask

import com.allevan.android.goevent.gcframework.util.GCSyncService

import java.io.IOException
import java.lang.ref.WeakReference

import okhttp3.HttpUrl
import okhttp3.OkHttpClient

import org.json.JSONException
import org.json.JSONObject

open class SpotifyTopTask(
    open val context: WeakReference<Context>,
    val type: String,
    val limit: Int,
    val range: String
) : AsyncTask<Void, Void, List<RankedArtist>>() {

    val client = OkHttpClient()

    override fun doInBackground(vararg params: Void): List<RankedArtist> {
        // May be null once the Context has been collected; it is handed to the request builder as
        // is.
        val context = this.context.get()
        val url = HttpUrl.Builder()
            .scheme("https")
            .host("api.spotify.com")
            .addPathSegment("v1")
            .addPathSegment("me")
            .addPathSegment("top")
            .addPathSegment(type)
            .addQueryParameter("limit", limit.toString())
            .addQueryParameter("time_range", range)
            .build()

        return try {
            val response = client.newCall(GOSpotify.getAuthenticatedRequest(GCSyncService.localUrl(url.toString()), context).build()).execute()
            // A body without an items array throws JSONException, which ends in an empty list.
            val body = JSONObject(response.body()?.string()).getJSONArray("items")
            val artists = ArrayList<RankedArtist>(body.length())

            repeat(body.length()) {
                val item = body.getJSONObject(it)
                val name = item.getString("name")
                val id = item.getString("id")

                // Rank starts from 1
                artists.add(RankedArtist(name = name, id = id, rank = it + 1))
            }
            artists
        } catch (e: Exception) {
            // Network and parse failures both give an empty list, the same as a user with no top
            // items; any other exception propagates.
            when (e) {
                is JSONException, is IOException -> emptyList()
                else -> throw e
            }
        }
    }

}
