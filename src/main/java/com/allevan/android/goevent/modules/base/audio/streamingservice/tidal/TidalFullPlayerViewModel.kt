/*
 * Adapts the shared full player to Tidal: a fixed metrics name, provider and logo, plus a service
 * bar shown every time the view is created, whose button label and click listener both come from
 * AudioUtils for the Tidal type.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.tidal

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
 * Full player for Tidal: its logo and its connect button.
 */
class TidalFullPlayerViewModel(activity: FragmentActivity?, audioManager: GOAudioManager) : BasicFullPlayerViewModel(activity, audioManager) {

    override val metricsViewName: String
        get() = "/player/tidal"

    override val provider: AudioPlayerProvider
        get() = AudioPlayerProvider.Tidal

    override val serviceLogo: Drawable?
        get() = AudioUtils.getStreamingServiceImageId(activity, AudioType.AudioTypeTidal)

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.createView(inflater, container, savedInstanceState)
        if (true) {
            // Unlike the Spotify player, the bar does not depend on any login state; the button
            // label is read through the text id AudioUtils returns for Tidal.
            showServiceBar(GOTextManager.from(activity).getString(503013), GOTextManager.from(activity).getString(AudioUtils.getStreamingServiceTextId(AudioType.AudioTypeTidal)), AudioUtils.getStreamingServiceListener(activity, AudioType.AudioTypeTidal, null))
        }
        return view
    }
}
