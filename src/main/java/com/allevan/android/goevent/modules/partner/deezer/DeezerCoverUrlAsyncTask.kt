package com.allevan.android.goevent.modules.partner.deezer

import android.os.AsyncTask
import android.os.Bundle
import com.allevan.android.goevent.goframework.audio.deezer.GODeezer
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerUtils
import org.json.JSONObject

/**
 * AsyncTask to get a cover image from Deezer
 */
class DeezerCoverUrlAsyncTask
/**
 * Default constructor
 *
 * @param[listener]     The listener for methods when the call will be either a fail or a success.
 */
(private val goDeezer: GODeezer, private val listener: OnDeezerCoverUrlListener) : AsyncTask<String, Void, String>() {

    interface OnDeezerCoverUrlListener {
        fun deezerCoverUrlSuccess(imageUrl: String)
        fun deezerCoverUrlFail()
    }

    // params[0] is the Deezer URL to resolve.
    override fun doInBackground(vararg params: String): String {
        val url = params[0]
        val args: Bundle?
        if (DeezerUtils.isPlaylistUrl(url)) {
            args = Bundle()
            args.putString("nb_items", 150.toString())
        } else {
            args = null
        }
        return try {
            val request = DeezerUtils.getDeezerCoverRequestFromUrl(url)
            val answer = goDeezer.executeRequest(request, args)
            // The reply must be a JSON object, otherwise an empty result is returned and reported
            // as a failure.
            DeezerUtils.computeJSONForAlbumArt(url, JSONObject(answer))
        } catch (e: Exception) {
            ""
        }
    }

    // A null, empty or whitespace-only result is reported as a failure, so the listener gets
    // exactly one callback.
    override fun onPostExecute(result: String?) {
        super.onPostExecute(result)
        if (result != null && !result.isBlank()) {
            listener.deezerCoverUrlSuccess(result)
        } else {
            listener.deezerCoverUrlFail()
        }
    }
}
