/*
 * Supplies the Deezer metrics name, provider, connection state, logo and play-indicator design to
 * the shared full player. Connection state and logo are read from AudioUtils for the Deezer
 * playlist type on each access. The login bar is shown from two places: createView after the base
 * view is built, and refreshAfterLogin after the base refresh. In both places it appears only
 * while loggedIn is false, and connectionListener is passed to the bar's listener.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener
import com.allevan.android.goevent.modules.base.audio.AudioUtils
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerProvider
import com.allevan.android.goevent.modules.base.audio.player.full.BasicFullPlayerViewModel

/**
 * Full player for Deezer: its logo and, while no Deezer account is connected (previews only), the Deezer login; the connection's end reaches connectionListener.
 */
open class DeezerBasicFullPlayerViewModel(activity: FragmentActivity?, private val connectionListener: AudioServiceConnectionListener?, audioManager: GOAudioManager) : BasicFullPlayerViewModel(activity, audioManager) {

    override val metricsViewName: String
        get() = "/player/deezer"

    override val provider: AudioPlayerProvider
        get() = AudioPlayerProvider.Deezer

    /**
     * Both bar checks below go through this property, so a subclass overriding it, as the partner
     * player does for radios, also hides the bar.
     */
    override val loggedIn: Boolean
        get() = AudioUtils.isStreamingServiceConnected(activity, AudioType.AudioTypeDeezerPlaylist)

    override val serviceLogo: Drawable?
        get() = AudioUtils.getStreamingServiceImageId(activity, AudioType.AudioTypeDeezerPlaylist)

    override val playIndicatorDesign: String
        get() = "audioplayer_deezer_trackszone_playindicator"

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.createView(inflater, container, savedInstanceState)
        if (!loggedIn) {
            // Both strings are looked up by id from the text manager on each call, the same as in
            // refreshAfterLogin.
            showServiceBar(GOTextManager.from(activity).getString(502307), GOTextManager.from(activity).getString(502339), AudioUtils.getStreamingServiceListener(activity, AudioType.AudioTypeDeezerPlaylist, connectionListener))
        }
        return view
    }

    override fun refreshAfterLogin() {
        // The base refresh runs first; loggedIn is then checked again, and if the login did not
        // end connected the same bar is shown once more.
        super.refreshAfterLogin()
        if (!loggedIn) {
            showServiceBar(GOTextManager.from(activity).getString(502307), GOTextManager.from(activity).getString(502339), AudioUtils.getStreamingServiceListener(activity, AudioType.AudioTypeDeezerPlaylist, connectionListener))
        }
    }
}
