package com.allevan.android.goevent.goframework.manager

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.util.Log
import com.allevan.android.goevent.goframework.notification.BeaconNotificationBuilder
import com.allevan.android.goevent.goframework.notification.model.notification.AbsNotification
import com.allevan.android.goevent.goframework.notification.model.notification.GCNotification
import com.allevan.android.goevent.goframework.notification.model.notification.NotificationInboxResponse
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils
import com.google.gson.Gson
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.Locale

/**
 * The app's notifications: the inbox fetched from the alerts server and the notifications raised
 * on the device (beacons). Registered for the activities' lifecycle, it knows the activity in the
 * foreground: a notification raised then comes up there in a dialog; otherwise it is posted as a
 * system notification whose tap brings the app up with EXTRA_NOTIFICATION_ID, and the app then
 * processes it by id.
 */
class GONotificationManager private constructor(context: Context) : Application.ActivityLifecycleCallbacks {

    val context: Context = context.applicationContext ?: context

    val gson = Gson()

    /** The inbox, newest first. The fetch jobs fill it from a background thread. */
    val notificationsList: MutableList<AbsNotification> = Collections.synchronizedList(ArrayList())

    /** The resumed activity, or null while the app is in the background. */
    @JvmField
    var foregroundActivity: Activity? = null

    val textManager: GOTextManager
        get() = GOTextManager.from(context)

    /** Notifications raised on the device, by id, so that a tap on one finds it again. */
    private val deviceNotifications = HashMap<String, AbsNotification>()

    private val handler = Handler(Looper.getMainLooper())

    private val scope = MainScope()

    /**
     * Raises a beacon's notification: in a dialog over the foreground activity, or as a system
     * notification while the app is in the background.
     */
    fun notify(builder: BeaconNotificationBuilder) {
        val notification = builder.buildNotification()
        deviceNotifications[notification.id] = notification
        if (foregroundActivity != null) {
            processNotification(notification.id, false)
        } else {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.notify(notification.id, SYSTEM_NOTIFICATION_ID, builder.build(context, contentIntent(notification.id)))
        }
    }

    /**
     * Shows the notification with that id. When the user asked for it (a tap on it), what it leads
     * to opens at once; otherwise it comes up in a dialog over the foreground activity. An id the
     * app does not know yet is fetched from the alerts server first.
     */
    fun processNotification(id: String, fromUser: Boolean) {
        val notification = findNotification(id)
        if (notification != null) {
            show(notification, fromUser)
        } else {
            refreshNotifications(id, Runnable { findNotification(id)?.let { show(it, fromUser) } })
        }
    }

    /**
     * Fetches the inbox and, given an id, that notification, then runs onDone on the main thread.
     * Network errors leave the list as it was.
     */
    fun refreshNotifications(id: String?, onDone: Runnable?) {
        val language = GOLocaleManager.from(context).language
        scope.launch {
            val inboxUrl = String.format(Locale.US, GOWebServiceUtils.ALERT_PATH_GET_LIST, language, "")
            FetchNotificationsJob(this@GONotificationManager, com.squareup.okhttp.Request.Builder().url(inboxUrl).build()).execute(this)
            if (id != null) {
                val itemUrl = String.format(Locale.US, GOWebServiceUtils.ALERT_PATH_GET_ITEM, id, language, "")
                FetchAdvancedNotificationsJob(okhttp3.Request.Builder().url(itemUrl).build(), this@GONotificationManager).execute(this)
                synchronized(notificationsList) {
                    Collections.sort(notificationsList, NotificationTimestampComparator)
                }
            }
            onDone?.run()
        }
    }

    /**
     * Replaces the inbox with the notifications of an inbox response (JSON).
     */
    fun setNotificationList(json: String) {
        val response = gson.fromJson(json, NotificationInboxResponse::class.java)
        // Gson leaves a missing list null, whatever the Kotlin type says.
        val notifications = response?.notifications
        synchronized(notificationsList) {
            notificationsList.clear()
            notifications?.let { notificationsList.addAll(it) }
            Collections.sort(notificationsList, NotificationTimeComparator)
        }
    }

    /**
     * Opens what the notification leads to: its button URL, else its body in a dialog over the
     * foreground activity.
     */
    fun openNotification(notification: AbsNotification) {
        val url = notification.buttonUrl
        val activity = foregroundActivity
        if (!TextUtils.isEmpty(url)) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            if (activity != null) {
                activity.startActivity(intent)
            } else {
                context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        } else if (activity != null) {
            AlertDialog.Builder(activity)
                    .setTitle(notification.title)
                    .setMessage(Html.fromHtml(notification.body ?: ""))
                    .setPositiveButton(textManager.getString(100), NoOpDialogClickListener.INSTANCE)
                    .show()
        } else {
            Log.w(LOG_TAG, "No activity to show notification " + notification.id)
        }
    }

    private fun show(notification: AbsNotification, fromUser: Boolean) {
        (notification as? GCNotification<*>)?.read = true
        if (fromUser) {
            openNotification(notification)
        } else if (foregroundActivity != null) {
            handler.post(NotificationDialogRunnable(this, notification))
        }
    }

    private fun findNotification(id: String): AbsNotification? {
        synchronized(notificationsList) {
            notificationsList.firstOrNull { it.id == id }?.let { return it }
        }
        return deviceNotifications[id]
    }

    /**
     * Brings the app up (its launcher activity) with the notification id. CLEAR_TOP and SINGLE_TOP
     * hand the id to a running home activity through onNewIntent.
     */
    private fun contentIntent(id: String): PendingIntent? {
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return null
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.putExtra(EXTRA_NOTIFICATION_ID, id)
        return PendingIntent.getActivity(context, id.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    override fun onActivityResumed(activity: Activity) {
        foregroundActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        if (foregroundActivity === activity) {
            foregroundActivity = null
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    companion object {
        const val EXTRA_NOTIFICATION_ID = "com.allevan.android.goevent.goframework.manager.GONotificationManager.EXTRA_NOTIFICATION_ID"

        private const val LOG_TAG = "GONotificationManager"

        /** System notifications are told apart by their tag, the notification id. */
        private const val SYSTEM_NOTIFICATION_ID = 1

        private var instance: GONotificationManager? = null

        fun getInstance(context: Context): GONotificationManager {
            return instance ?: GONotificationManager(context).also { instance = it }
        }
    }
}
