package com.allevan.android.goevent.modules.base.audio.player.full

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem

/**
 * The views of the full player for one streaming service; AudioPlayerFullFragment tells it what
 * plays and what was loaded.
 */
interface FullPlayerViewModelInterface {

    val metricsViewName: String

    val provider: AudioPlayerProvider

    /** False while the service needs an account the user has not connected. */
    val loggedIn: Boolean

    var mode: AudioPlayerDisplayMode

    fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?

    fun getSongListView(): ListView?

    fun getAudioPlaylistAdapter(tracks: List<GOAudioTrackItem>): AudioPlaylistAdapter

    fun showTracks()

    /** args may hold the sync error's title and subtitle (GCSyncService.ERROR_TITLE / _SUBTITLE). */
    fun showError(args: Bundle)

    fun currentTrackLoading()

    fun currentTrackIdle()

    fun currentTrackPlaying()

    fun setCurrentTrackView(track: GOAudioTrackItem)

    /** progress in percent of the track. */
    fun updateSongProgress(progress: Int)

    fun refreshAfterLogin()
}
