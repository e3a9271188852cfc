package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify

import android.graphics.drawable.Drawable
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOImageManager

/**
 * Full player of a Spotify partner build: the Spotify player with the partner's large logo.
 */
class SpotifyPartnerFullPlayerViewModel(activity: FragmentActivity?, audioManager: GOAudioManager) : SpotifyBasicFullPlayerViewModel(activity, audioManager) {

    override val metricsViewName: String
        get() = "/player/spotify_partner"

    override val serviceLogo: Drawable?
        get() = GOImageManager.from(activity).getDesignDrawable("spotify_logo_white")
}
