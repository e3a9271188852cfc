/*
 * Adapts the shared full player to SoundCloud. It reports a fixed metrics view name and provider,
 * takes its logo from the audio type given to the constructor, and, once the base class has built
 * the view, shows a service bar carrying one text with no button label and no click listener.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud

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
 * Full player for Soundcloud: its logo and a line about the service.
 */
class SoundcloudFullPlayerViewModel(private val audioType: AudioType?, activity: FragmentActivity?, audioManager: GOAudioManager) : BasicFullPlayerViewModel(activity, audioManager) {

    /**
     * Fixed metrics path; the full players here each use their own path under /player/.
     */
    override val metricsViewName: String
        get() = "/player/soundcloud"

    override val provider: AudioPlayerProvider
        get() = AudioPlayerProvider.Soundcloud

    /**
     * Unlike the Spotify and Tidal players, the type comes from the constructor, so a null type
     * yields no logo and AudioUtils is not called.
     */
    override val serviceLogo: Drawable?
        get() = if (audioType != null) AudioUtils.getStreamingServiceImageId(activity, audioType) else null

    /**
     * Super runs first and its view is returned unchanged; the two null arguments to
     * showServiceBar pass no button text and no listener, where the Spotify and Tidal players pass
     * both.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.createView(inflater, container, savedInstanceState)
        if (true) {
            showServiceBar(GOTextManager.from(activity).getString(51505), null, null)
        }
        return view
    }
}
