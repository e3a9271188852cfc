/*
 * Adapts the shared full player to Spotify. Besides metrics name, provider and logo, it reads the
 * connection state from AudioUtils, and both when the view is created and after a login refresh it
 * shows a service bar with a connect button while the user is still not connected. The class is
 * open so the partner build can swap its metrics name and logo.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify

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
 * Full player for Spotify: its logo, and its login button while the user is not logged in.
 */
open class SpotifyBasicFullPlayerViewModel(activity: FragmentActivity?, audioManager: GOAudioManager) : BasicFullPlayerViewModel(activity, audioManager) {

    override val metricsViewName: String
        get() = "/player/spotify"

    override val provider: AudioPlayerProvider
        get() = AudioPlayerProvider.Spotify

    /** An expired token that can be refreshed still counts as logged in. */
    override val loggedIn: Boolean
        get() = AudioUtils.isStreamingServiceConnected(activity, AudioType.AudioTypeSpotify)

    override val serviceLogo: Drawable?
        get() = AudioUtils.getStreamingServiceImageId(activity, AudioType.AudioTypeSpotify)

    /**
     * loggedIn is checked only after super has built the view; a connected user gets no bar.
     */
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.createView(inflater, container, savedInstanceState)
        // The two text ids are the same pair SpotifyService puts on its login-required exception;
        // the listener comes from AudioUtils with a null third argument.
        if (!loggedIn) {
            showServiceBar(GOTextManager.from(activity).getString(106304), GOTextManager.from(activity).getString(106303), AudioUtils.getStreamingServiceListener(activity, AudioType.AudioTypeSpotify, null))
        }
        return view
    }

    /**
     * The base refresh runs first; the bar is shown again when the login did not connect, so the
     * user keeps a button to retry.
     */
    override fun refreshAfterLogin() {
        super.refreshAfterLogin()
        if (!loggedIn) {
            showServiceBar(GOTextManager.from(activity).getString(106304), GOTextManager.from(activity).getString(106303), AudioUtils.getStreamingServiceListener(activity, AudioType.AudioTypeSpotify, null))
        }
    }
}
