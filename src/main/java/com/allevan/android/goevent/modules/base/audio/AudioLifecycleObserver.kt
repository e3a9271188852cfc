/*
 * Listens for player broadcasts only between ON_START and ON_STOP of the lifecycle it is added to,
 * by registering a receiver on the wrapped context. The integer STATUS extra is forwarded to the
 * listener: state-change broadcasts go to onAudioStatusChanged and progress broadcasts go to
 * onAudioStatusProgress.
 */
package com.allevan.android.goevent.modules.base.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

class AudioLifecycleObserver(private var contextWrapper: ContextWrapper, private var listener: AudioNotificationListener) : LifecycleObserver {

    private val playerReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            // Read for both actions, and -1 when the extra is absent, so progress broadcasts
            // forward this same STATUS value.
            val status = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", -1)
            if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED" == action) {
                listener.onAudioStatusChanged(status)
            } else if ("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS" == action) {
                listener.onAudioStatusProgress(status)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun connectReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED")
        intentFilter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS")
        // An intent passes only if each of its categories is one of these two; an intent that
        // carries no categories passes too.
        intentFilter.addCategory(contextWrapper.packageName)
        intentFilter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE")
        contextWrapper.registerReceiver(playerReceiver, intentFilter)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun disconnectReceiver() {
        // Must follow connectReceiver, because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        contextWrapper.unregisterReceiver(playerReceiver)
    }
}
