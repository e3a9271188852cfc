/*
 * Specializes the shared full player for Apple Music. It supplies the metrics name, provider,
 * connection state and logo, and reads the connection state and logo from AudioUtils for the Apple
 * Music type on each access. createView lets the base class build the view first. When no account
 * is connected, it then adds the service bar with the Apple Music text and click listener.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.audio.AudioUtils
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerProvider
import com.allevan.android.goevent.modules.base.audio.player.full.BasicFullPlayerViewModel

/**
 * Full player for Apple Music: its logo, and its connect button while no account is connected.
 */
class AppleMusicFullPlayerViewModel(activity: FragmentActivity?, audioManager: GOAudioManager) : BasicFullPlayerViewModel(activity, audioManager) {

    override val metricsViewName: String
        get() = "/player/applemusic"

    override val provider: AudioPlayerProvider
        get() = AudioPlayerProvider.AppleMusic

    /**
     * Recomputed on each read rather than stored, so a connection made while the player is open is
     * seen the next time it is read.
     */
    override val loggedIn: Boolean
        get() = AudioUtils.isStreamingServiceConnected(activity, AudioType.AudioTypeAppleMusic)

    override val serviceLogo: Drawable?
        get() = AudioUtils.getStreamingServiceImageId(activity, AudioType.AudioTypeAppleMusic)

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.createView(inflater, container, savedInstanceState)
        if (!loggedIn) {
            // The bar gets no title, only the Apple Music text from the text manager, and the
            // click listener is built without a connection listener.
            showServiceBar(null, GOTextManager.from(activity).getString(AudioUtils.getStreamingServiceTextId(AudioType.AudioTypeAppleMusic)), AudioUtils.getStreamingServiceListener(activity, AudioType.AudioTypeAppleMusic, null))
        }
        return view
    }
}
