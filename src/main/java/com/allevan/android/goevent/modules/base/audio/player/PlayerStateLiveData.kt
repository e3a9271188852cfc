package com.allevan.android.goevent.modules.base.audio.player

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LiveData

class PlayerStateLiveData(private val context: Context) : LiveData<PlayerState>() {

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast that lacks an action or the bundle extra is ignored, so senders must
            // always include them.
            val action = intent.action ?: return
            val playerStatus = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.STATUS", -1)
            val sessionId = intent.getIntExtra("com.allevan.android.goevent.gcframework.audio.ID", -1)
            val extras = intent.getBundleExtra("com.allevan.android.goevent.gcframework.audio.BUNDLE") ?: return
            // Receivers run on the main thread, so every update (a status change followed at once
            // by a progress update included) reaches the observers.
            value = PlayerState(playerStatus, action, sessionId, extras)
        }
    }

    /**
     * The receiver exists only while at least one observer is active.
     */
    override fun onActive() {
        super.onActive()
        val filter = IntentFilter()
        filter.addCategory("com.allevan.android.goevent.gcframework.audio.category.AUDIO_SERVICE")
        filter.addCategory(context.packageName)
        filter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS")
        filter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_PROGRESS")
        filter.addAction("com.allevan.android.goevent.gcframework.audio.action.PLAYBACK_STATE_CHANGED")
        context.registerReceiver(receiver, filter)
    }

    override fun onInactive() {
        super.onInactive()
        context.unregisterReceiver(receiver)
    }
}
