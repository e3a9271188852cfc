/*
 * Base fragment for audio screens that reaches the audio service through the inherited service
 * lookup, is retained, and counts as outdated whenever a syncing intent exists.
 */
package com.allevan.android.goevent.goframework.audio

import com.allevan.android.goevent.goframework.GOSyncingFragment
import com.allevan.android.goevent.goframework.manager.GOAudioManager

abstract class GOAudioPlayerFragment : GOSyncingFragment() {

    /** Audio Manager to make calls to your application's audio service. */
    val audioManager: GOAudioManager
        get() = getGoeventService("audio") as GOAudioManager

    override fun isOutdated(): Boolean {
        return getSyncingIntent() != null
    }

    override fun isFragmentRetained(): Boolean = true

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
