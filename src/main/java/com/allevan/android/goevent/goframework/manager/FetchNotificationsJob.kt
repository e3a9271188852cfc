/*
 * Downloads the notifications feed with the older com.squareup.okhttp client and hands the raw
 * response text to the manager's setNotificationList. The request URL is first rewritten through
 * GCSyncService.localUrl. execute does the work with async on the IO dispatcher in the caller's
 * scope and awaits it, so it returns only after the list is set. Any exception is caught and
 * logged.
 */
package com.allevan.android.goevent.goframework.manager

import android.util.Log
import com.allevan.android.goevent.gcframework.util.GCSyncService
import com.squareup.okhttp.OkHttpClient
import com.squareup.okhttp.Request
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

@Suppress("DEPRECATION")
internal class FetchNotificationsJob (
    private val manager: GONotificationManager,
    private val request: Request)
{
    suspend fun execute(scope: CoroutineScope) {
        // Download and store the notifications on the IO dispatcher, then wait for it
        val fetchedNotificationsData: Deferred<Any> = scope.async(Dispatchers.IO) {
            try {
                // A fresh client is built for each run here, unlike the advanced job, which takes
                // its client from GCSyncService.getHttpClient.
                val client = OkHttpClient()
                val responseNotificationsData: String = client.newCall(mRequest.newBuilder().url(GCSyncService.localUrl(mRequest.urlString())).build()).execute().body().string()
                mManager.setNotificationList(responseNotificationsData)
            } catch (e: Exception) {
                if(e is SocketTimeoutException || e is UnknownHostException || e is ConnectException) {
                    Log.d(mManager.javaClass.simpleName, "Connection error, " + e.localizedMessage)
                } else {
                    Log.d(mManager.javaClass.simpleName, "Caught error, ${e.localizedMessage}")
                }
            }
        }

        fetchedNotificationsData.await()
    }

    /**
     * These fields are assigned at construction, so they are set before execute can run.
     */
    private val mManager: GONotificationManager = manager
    private val mRequest: Request = request
}
