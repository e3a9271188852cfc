/*
 * Runs an authentication request on the IO dispatcher and reports the outcome through a callback
 * rather than a return value. Before sending, the request's URL is rewritten by
 * GCSyncService.localUrl. A successful body is parsed with Gson into ShowclixAuthenticationResult.
 * An error status, an empty body or any thrown exception, including a Gson parse error, ends as
 * Result.failure. The callback runs on an IO thread, so callers that touch views must switch
 * threads themselves.
 */
package com.allevan.android.goevent.goframework.authentication

import android.util.Log
import com.allevan.android.goevent.gcframework.util.GCSyncService
import com.google.gson.Gson
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

internal object AuthenticationDispatchRunner {

    suspend fun run(authenticator: ShowclixAuthenticator, request: Request, callback: (Result<ShowclixAuthenticationResult>) ->Unit) {
        withContext(Dispatchers.IO) {
            try {

                val client = OkHttpClient()
                request.let {
                    // The request is rebuilt with only its URL replaced, and its method, headers
                    // and body carry over from newBuilder.
                    client.newCall(it.newBuilder().url(GCSyncService.localUrl(it.url().toString())).build())
                }.execute().use { r -> if (r.isSuccessful) r.body()?.string() else null }?.let {
                    val response = Gson().fromJson(it, ShowclixAuthenticationResult::class.java)
                    callback(Result.success(response))
                } ?: run {
                    // Reached when the response has an error status or no body. Only a successful
                    // response body is handed to Gson.
                    callback(Result.failure(Exception("ShowclixAuthenticator: Authentication error")))
                }

            } catch (e: Exception) {

                // Network-level failures only change the log text, and both branches pass the same
                // exception on.
                if (e is SocketTimeoutException || e is UnknownHostException || e is ConnectException) {
                    Log.d(authenticator.javaClass.simpleName, "Connection error, " + e.localizedMessage)
                } else {
                    Log.d(authenticator.javaClass.simpleName, "Caught error, " + e.localizedMessage)
                }

                callback(Result.failure(e))
            }
        }
    }
}
