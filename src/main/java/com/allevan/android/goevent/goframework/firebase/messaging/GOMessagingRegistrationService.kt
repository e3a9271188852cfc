/*
 * Runs push registration work on the IntentService worker thread, one intent at a time.
 * onHandleIntent sends each intent to register or unregister by its action. Each of those marks a
 * state in progress, posts a form through post, and on success records the outcome with
 * MessagingRegistrationHelper. On failure it restores the earlier state and hands the same kind of
 * intent, built by the companion's builders, to retryLater.
 */
package com.allevan.android.goevent.goframework.firebase.messaging

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.allevan.android.goevent.gcframework.util.GCSyncService
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils
import com.allevan.android.goevent.goframework.util.Time
import okhttp3.FormBody
import okhttp3.Request

/**
 * Registers the device's push token with the push server (POST token and language to
 * PUSH_API_REGISTER_PATH) or unregisters it (POST token to PUSH_API_UNREGISTER_PATH), and keeps
 * the state in the messaging preferences (MessagingRegistrationHelper). A failed call is tried
 * again later by an alarm, each time waiting twice as long, up to an hour.
 */
class GOMessagingRegistrationService : IntentService(TAG) {

    override fun onHandleIntent(intent: Intent?) {
        // A null intent or an action other than these two does nothing.
        when (intent?.action) {
            ACTION_REGISTER -> register(intent.getStringExtra(EXTRA_TOKEN))
            ACTION_UNREGISTER -> unregister()
        }
    }

    private fun register(token: String?) {
        // A null or empty token returns at once, without touching the stored state or scheduling a
        // retry.
        if (TextUtils.isEmpty(token)) {
            return
        }
        val language = GOLocaleManager.from(this).languageStringCode
        // Stored before the blocking post, so the preferences show a call in flight until one of
        // the branches below replaces this state.
        MessagingRegistrationHelper.setState(this, MessagingRegistrationHelper.STATE_REGISTERING)
        val body = FormBody.Builder()
                .add(PARAM_TOKEN, token!!)
                .add(PARAM_LANGUAGE, language)
                .build()
        if (post(GOWebServiceUtils.PUSH_API_REGISTER_PATH, body)) {
            // setRegistered also removes the register backoff key, so a later failure starts over
            // at the first delay.
            MessagingRegistrationHelper.setRegistered(this, token, language)
        } else {
            MessagingRegistrationHelper.setState(this, MessagingRegistrationHelper.STATE_UNREGISTERED)
            // The token travels in the retry intent; it is not stored on failure.
            retryLater(newRegisterIntent(this, token), GOUtils.getMessagingRegisteringBackoffKey())
        }
    }

    private fun unregister() {
        val token = MessagingRegistrationHelper.getRegistrationId(this)
        // With no stored token there is nothing to send, so the preferences are simply reset to
        // unregistered.
        if (TextUtils.isEmpty(token)) {
            MessagingRegistrationHelper.setUnregistered(this)
            return
        }
        MessagingRegistrationHelper.setState(this, MessagingRegistrationHelper.STATE_UNREGISTERING)
        val body = FormBody.Builder()
                .add(PARAM_TOKEN, token!!)
                .build()
        if (post(GOWebServiceUtils.PUSH_API_UNREGISTER_PATH, body)) {
            MessagingRegistrationHelper.setUnregistered(this)
        } else {
            // A failed unregister keeps the device counted as registered, and its stored token
            // stays for the retry to read again.
            MessagingRegistrationHelper.setState(this, MessagingRegistrationHelper.STATE_REGISTERED)
            retryLater(newUnregisterIntent(this), GOUtils.getMessagingUnregisteringBackoffKey())
        }
    }

    /** True when the server answers with a 2xx code. */
    private fun post(url: String, body: FormBody): Boolean {
        val request = Request.Builder().url(url).post(body).build()
        return try {
            // use closes the response; an exception from the call is caught below and counts as a
            // failure.
            GCSyncService.getHttpClient(this).newCall(request).execute().use { it.isSuccessful }
        } catch (e: Exception) {
            Log.w(TAG, "push server call failed: $url", e)
            false
        }
    }

    /** Same request code and flags as GoeventApplication.initMessaging, which cancels these alarms. */
    private fun retryLater(intent: Intent, backoffKey: String) {
        // nextBackoff returns the stored delay and stores the doubled one, capped at GD_HOUR. With
        // GD_MINUTE and GD_HOUR as a minute and an hour, the tries wait 1, 2, 4, 8, 16 and 32
        // minutes, then 60 each time.
        val delay = MessagingRegistrationHelper.nextBackoff(this, backoffKey, Time.GD_MINUTE, Time.GD_HOUR)
        val alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // ELAPSED_REALTIME counts from boot and does not wake the device. Register and unregister
        // intents differ by action, so each gets its own alarm, and setting one again replaces its
        // earlier alarm.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay,
                PendingIntent.getService(this, 0, intent, 0))
    }

    companion object {
        private const val TAG = "GOMessagingRegistration"

        const val ACTION_REGISTER = "com.allevan.android.goevent.goframework.firebase.messaging.action.REGISTER"
        const val ACTION_UNREGISTER = "com.allevan.android.goevent.goframework.firebase.messaging.action.UNREGISTER"
        const val EXTRA_TOKEN = "com.allevan.android.goevent.goframework.firebase.messaging.extra.TOKEN"

        private const val PARAM_TOKEN = "token"
        private const val PARAM_LANGUAGE = "lang"

        /**
         * Also what register uses to repeat a failed registration with the same token.
         */
        fun newRegisterIntent(context: Context, token: String): Intent {
            return Intent(context, GOMessagingRegistrationService::class.java)
                    .setAction(ACTION_REGISTER)
                    .putExtra(EXTRA_TOKEN, token)
        }

        fun newUnregisterIntent(context: Context): Intent {
            return Intent(context, GOMessagingRegistrationService::class.java)
                    .setAction(ACTION_UNREGISTER)
        }
    }
}
