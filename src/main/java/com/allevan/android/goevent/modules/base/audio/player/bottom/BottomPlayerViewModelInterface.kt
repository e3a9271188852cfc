package com.allevan.android.goevent.modules.base.audio.player.bottom

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allevan.android.goevent.goframework.manager.GOAudioManager

/**
 * The views of the bottom mini player for one streaming service; AudioPlayerBottomFragment tells
 * it the player's status and progress.
 */
interface BottomPlayerViewModelInterface {

    fun createStreamingServiceView(inflater: LayoutInflater?, container: ViewGroup?): View?

    fun onDestroy()

    fun setIdleTrack(audioManager: GOAudioManager)

    fun setPlayingTrack(audioManager: GOAudioManager)

    fun setWaitingTrack(audioManager: GOAudioManager)

    fun setErrorTrack(audioManager: GOAudioManager)

    fun updateCurrentTrack(audioManager: GOAudioManager)

    /** progress in percent of the track. */
    fun updateTrackProgress(progress: Int)
}
