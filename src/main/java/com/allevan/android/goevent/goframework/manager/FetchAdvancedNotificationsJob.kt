/*
 * Downloads a JSON list of advanced notifications and appends each one, wrapped in a
 * GCNotification, to the manager's notificationsList. execute runs the request, parsing and
 * appending with async on the IO dispatcher inside the caller's scope, then suspends on await.
 * Callers therefore see the list already updated when it returns. Network and parse failures are
 * caught inside the async block and only logged, so the list is left unchanged when parsing fails.
 */
package com.allevan.android.goevent.goframework.manager

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.allevan.android.goevent.gcframework.util.GCSyncService
import com.allevan.android.goevent.goframework.notification.model.notification.GCAdvancedNotification
import com.allevan.android.goevent.goframework.notification.model.notification.GCNotification
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.Request

@Suppress("DEPRECATION")
internal class FetchAdvancedNotificationsJob (
    private val request: Request,
    private val manager: GONotificationManager)
 {
    private val mManager: GONotificationManager = manager
    private val mRequest: Request = request

    suspend fun execute(scope: CoroutineScope) {
        // Download, parse and add the advanced notifications on the IO dispatcher, then wait for it
        val fetchedNotificationsData: Deferred<Any?> = scope.async(Dispatchers.IO) {
            try {
                val client = GCSyncService.getHttpClient(mManager.context)
                // A missing body gives null here; Gson then returns null and the let block below
                // adds nothing.
                val responseNotificationsData: String? = client.newCall(mRequest).execute().body()?.string()
                // The anonymous TypeToken subclass keeps the generic element type at runtime, so
                // Gson builds GCAdvancedNotification objects rather than maps.
                val advancedNotifications: List<GCAdvancedNotification>? = mManager.gson.fromJson(responseNotificationsData, object : TypeToken<List<GCAdvancedNotification>?>() {}.type)
                advancedNotifications?.let {
                    for (notification in it) {
                        // Entries are appended to whatever the list already holds, with no check
                        // for an existing id.
                        mManager.notificationsList.add(
                            GCNotification<GCAdvancedNotification>(
                                notification.id,
                                notification.message,
                                notification,
                                false
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                // Connection failures are logged apart from every other error, such as malformed
                // JSON.
                if(e is SocketTimeoutException || e is UnknownHostException || e is ConnectException) {
                    Log.d(mManager.javaClass.simpleName, "Connection error, " + e.localizedMessage);
                } else {
                    Log.d(mManager.javaClass.simpleName, "Caught error, ${e.localizedMessage}");
                }
            }
        }

        fetchedNotificationsData.await()
    }
}
