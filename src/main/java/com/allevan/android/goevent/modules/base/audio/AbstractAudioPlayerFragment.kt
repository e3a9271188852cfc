/*
 * Base for audio player fragments. onCreate subscribes a PlaybackStateObserver for this fragment
 * to a new PlayerStateLiveData, with the fragment as lifecycle owner, so broadcasts are received
 * only while the fragment is started. Subclasses implement the three PlayerState hooks.
 */
package com.allevan.android.goevent.modules.base.audio

import android.os.Bundle
import com.allevan.android.goevent.goframework.audio.GOAudioPlayerFragment
import com.allevan.android.goevent.modules.base.audio.player.PlayerState
import com.allevan.android.goevent.modules.base.audio.player.PlayerStateLiveData

abstract class AbstractAudioPlayerFragment : GOAudioPlayerFragment() {

    private var fastBackgroundDrawing = false

    protected abstract fun updateCurrentTrackZone(playerState: PlayerState)
    protected abstract fun updateTracksZone(playerState: PlayerState)
    protected abstract fun updateProgress(playerState: PlayerState)

    override fun isFastBackgroundDrawingRequested(): Boolean {
        return fastBackgroundDrawing
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a context no LiveData is created and nothing is observed.
        context?.let { context ->
            PlayerStateLiveData(context).observe(this, PlaybackStateObserver(this))
        }
    }
}
