package com.allevan.android.goevent.modules.base.audio.streamingservice.spotify

import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOTextManager

/**
 * Bottom player of a Spotify partner build, shown before anything plays: it invites to listen to the playlist.
 */
class SpotifyPartnerBottomPlayerViewModel(activity: FragmentActivity?, audioManager: GOAudioManager) : SpotifyBasicBottomPlayerViewModel(activity, audioManager) {

    override val idleTitle: String
        get() = GOTextManager.from(activity).getString(51510)
}
