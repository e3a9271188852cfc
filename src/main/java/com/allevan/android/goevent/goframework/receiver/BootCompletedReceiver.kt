/*
 * Reacts to a device boot, accepting both the standard boot action and the quick-boot action, and
 * ignores every other intent. It first calls resetAll on GOAlertManager. It then resets the fan
 * journey only when a configured flag allows journeys and a stored flag in the encrypted "goevent"
 * preferences is set. That stored flag falls back to a second configured value.
 */
package com.allevan.android.goevent.goframework.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.allevan.android.goevent.goframework.manager.GOAlertManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.journey.FanJourneyManager
import com.allevan.android.goevent.modules.journey.extension.string

class BootCompletedReceiver : BroadcastReceiver() {

    private val tag = "BootCompletedReceiver"
    private val quickBootAction = "android.intent.action.QUICKBOOT_POWERON"

    private fun isBootIntent(intent: Intent): Boolean {
        return intent.action == Intent.ACTION_BOOT_COMPLETED || intent.action == quickBootAction
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (!isBootIntent(intent)) {
            return
        }
        GOAlertManager.from(context).resetAll()


        // Only text equal to "true", ignoring case, counts as enabled; any other text counts as
        // false.
        val isJourneyEnabledInWantedState = string(600108, context).toBoolean()
        if (isJourneyEnabledInWantedState) {
            val isRuntimeEnabled: Boolean = string(600109, context).toBoolean()
            val sharedPRefs = SecureSharedPreferences("goevent", context)
            // The stored flag takes precedence; the configured runtime value applies only when
            // nothing has been stored under the journey key.
            if (sharedPRefs.getBoolean(GOUtils.getJourneyIsEnabledKey(), isRuntimeEnabled)) {
                FanJourneyManager.from(context).resetOnReboot(context)
            }
        }

    }

}
