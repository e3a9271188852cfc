/*
 * Drives the bottom-bar player. A view model is chosen from the current track's streaming service
 * type, or from partner flags when no track is loaded; it builds the content view and receives
 * every status and progress update. onCreate picks the view model before onCreateView asks it for
 * the view, and setUserVisibleHint repeats both steps to rebuild the content in place. Track lists
 * delivered through onShowData start playing at index 0, and refreshOnAttach defers onOpen until
 * onActivityCreated, when the view exists.
 */
package com.allevan.android.goevent.modules.base.audio.player.bottom

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allevan.android.goevent.gcframework.widget.GCPopup
import com.allevan.android.goevent.goframework.audio.GOAudioConstants
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.PartnerManager
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer.StreamingServiceType
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlayerFragment
import com.allevan.android.goevent.modules.base.audio.AudioUtils
import com.allevan.android.goevent.modules.base.audio.player.PlayerState
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicBottomPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerBasicBottomPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerPartnerBottomPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzBottomPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudBottomPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyBasicBottomPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyPartnerBottomPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.tidal.TidalBottomPlayerViewModel

@Suppress("DEPRECATION")
class AudioPlayerBottomFragment : AbstractAudioPlayerFragment(), GCPopup.GCPopupListener {

    /**
     * Null when the track's service type maps to null; in that case createServiceView returns null
     * and every view-model call below is skipped.
     */
    private var viewModel: BottomPlayerViewModelInterface? = null
    /**
     * Set by refreshOnAttach and cleared in onActivityCreated after onOpen has run once.
     */
    private var pendingOpen = false
    /**
     * streamUrl and audioType stay null until onCreateView fills them, and getSyncingIntent passes
     * them on as they are.
     */
    private var streamUrl: String? = null
    private var audioType: GOAudioConstants.AudioType? = null
    private var tracks: ArrayList<GOAudioTrackItem>? = null
    /**
     * The inflater and container from onCreateView are kept so that setUserVisibleHint can inflate
     * a new service view later.
     */
    private var layoutInflater: LayoutInflater? = null
    private var savedState: Bundle? = null
    private var mContainer: ViewGroup? = null

    private fun createServiceView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        return viewModel?.createStreamingServiceView(inflater, container)
    }

    private fun selectViewModel() {
        // When a track is loaded, the view model follows the service type that GOLinkRecognizer
        // derives from the track's audioType.
        viewModel = if (audioManager.getCurrentTrack() != null) {
            when (GOLinkRecognizer.getStreamingServiceType(audioManager.getCurrentTrack()?.audioType)) {
                StreamingServiceType.AppleMusic -> AppleMusicBottomPlayerViewModel(activity, audioManager)
                StreamingServiceType.Direct -> BasicBottomPlayerViewModel(activity, audioManager)
                StreamingServiceType.Spotify -> SpotifyBasicBottomPlayerViewModel(activity, audioManager)
                StreamingServiceType.SpotifyPartner -> SpotifyPartnerBottomPlayerViewModel(activity, audioManager)
                StreamingServiceType.Deezer -> DeezerBasicBottomPlayerViewModel(activity, audioManager)
                StreamingServiceType.DeezerPartner -> DeezerPartnerBottomPlayerViewModel(activity, audioManager)
                StreamingServiceType.Soundcloud -> SoundcloudBottomPlayerViewModel(activity, audioManager)
                StreamingServiceType.Qobuz -> QobuzBottomPlayerViewModel(activity, audioManager)
                StreamingServiceType.Tidal -> TidalBottomPlayerViewModel(activity, audioManager)
                // A null service type leaves viewModel null, so no service view is created and
                // later updates are ignored.
                null -> null
            }
        } else {
            // isDeezerPartner is checked before isSpotifyPartner, so if both are true
            // DeezerPartnerBottomPlayerViewModel is chosen; BasicBottomPlayerViewModel is used
            // when neither is true.
            if (PartnerManager.getInstance().isDeezerPartner) {
                DeezerPartnerBottomPlayerViewModel(activity, audioManager)
            } else if (PartnerManager.getInstance().isSpotifyPartner) {
                SpotifyPartnerBottomPlayerViewModel(activity, audioManager)
            } else {
                BasicBottomPlayerViewModel(activity, audioManager)
            }
        }
    }

    override fun getMetricsViewName(): String {
        return "NO_ANALYTICS"
    }

    override fun getSyncingIntent(): Intent? {
        return AudioUtils.getSyncingIntent(context, audioType, streamUrl)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Running onOpen here means updateCurrentTrackZone sees a non-null activity and view,
        // which it needs in order to do anything.
        if (pendingOpen) {
            onOpen()
            pendingOpen = false
        }
    }

    override fun onClose() {
        onFragmentInactive()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView, which asks this view model for the content view.
        selectViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layoutInflater = inflater
        mContainer = container
        savedState = savedInstanceState
        val serviceView = createServiceView(layoutInflater, mContainer)
        // radio_url takes priority, with the live audio type. TextUtils.isEmpty treats null and ""
        // alike, so either value switches to playlist_url and AudioTypeDeezerPlaylist. Example:
        // radio_url "" with playlist_url set gives the playlist type.
        streamUrl = GOConfigManager.from(activity).getString("radio_url")
        audioType = GOAudioConstants.AudioType.AudioTypeDeezerLive
        if (TextUtils.isEmpty(streamUrl)) {
            streamUrl = GOConfigManager.from(activity).getString("playlist_url")
            audioType = GOAudioConstants.AudioType.AudioTypeDeezerPlaylist
        }
        return serviceView
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view model is released after the base teardown.
        viewModel?.onDestroy()
    }

    override fun onOpen() {
        // updateCurrentTrackZone reads only the status, so session id -1 and the empty bundle have
        // no effect there.
        updateCurrentTrackZone(PlayerState(audioManager.getPlayerStatus(), "", -1, Bundle.EMPTY))
        onFragmentActive()
    }

    override fun onResume() {
        super.onResume()
        // Skipped when no track is loaded; otherwise the current track's session id goes into the
        // state.
        if (audioManager.getCurrentTrack() != null) {
            updateCurrentTrackZone(PlayerState(audioManager.getPlayerStatus(), "", audioManager.getCurrentTrack()!!.sessionId, Bundle.EMPTY))
        }
    }

    override fun onShowData(add: Boolean, extras: Bundle) {
        super.onShowData(add, extras)
        // Results are handled only when adding, and only while the fragment is attached and has a
        // view.
        if (add && activity != null && view != null) {
            if (extras.containsKey("com.allevan.android.goevent.service.RESULT")) {
                tracks = extras.getParcelableArrayList("com.allevan.android.goevent.service.RESULT")
                if (tracks != null && !tracks!!.isEmpty()) {
                    // Session id and status are read before playItems replaces the queue, so the
                    // state passed to both zones carries the values from before the new list
                    // starts; -1 means no track was loaded.
                    val sessionId: Int = if (audioManager.getCurrentTrack() != null) {
                        audioManager.getCurrentTrack()!!.sessionId!!
                    } else {
                        -1
                    }
                    val status = audioManager.getPlayerStatus()
                    // Playback starts at index 0 of the received list, and the fragment arguments
                    // are passed along.
                    audioManager.playItems(tracks, 0, arguments)
                    val state = PlayerState(status, "", sessionId, Bundle.EMPTY)
                    updateCurrentTrackZone(state)
                    updateTracksZone(state)
                }
            }
        }
    }

    fun refreshOnAttach() {
        pendingOpen = true
    }

    @Suppress("SameParameterValue")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // On each visibility change the view model is chosen again, the root's children are
        // replaced with a newly built service view, and the current status is redrawn.
        selectViewModel()
        if (view is ViewGroup) {
            (view as ViewGroup?)?.removeAllViews()
        }
        // Nothing is added when the root is not a ViewGroup or when no view model exists.
        createServiceView(layoutInflater, mContainer)?.let { (view as? ViewGroup)?.addView(it) }
        updateCurrentTrackZone(PlayerState(audioManager.getPlayerStatus(), "", -1, Bundle.EMPTY))
    }

    override fun updateCurrentTrackZone(playerState: PlayerState) {
        if (activity != null && view != null) {
            // Statuses 0 to 3 map to the idle, playing, waiting and error calls. Any other value
            // skips that call but still refreshes the current track below.
            when (playerState.status) {
                0 -> viewModel?.setIdleTrack(audioManager)
                1 -> viewModel?.setPlayingTrack(audioManager)
                2 -> viewModel?.setWaitingTrack(audioManager)
                3 -> viewModel?.setErrorTrack(audioManager)
            }
            viewModel?.updateCurrentTrack(audioManager)
        }
    }

    override fun updateProgress(playerState: PlayerState) {
        if (activity != null && view != null) {
            val trackItem = audioManager.getCurrentTrack()
            if (trackItem != null) {
                // Percent played is progress * 100 / duration, truncated: progress 45 with
                // duration 180 gives 4500 / 180 = 25. A missing PROGRESS extra counts as 0.
                val progress = playerState.arguments.getInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", 0)
                val duration = trackItem.trackDurationAsLong
                // A duration of 0 or less skips the update, which also keeps the division defined.
                if (duration > 0) {
                    viewModel?.updateTrackProgress((progress * 100 / duration).toInt())
                }
            }
        }
    }

    override fun updateTracksZone(playerState: PlayerState) {
        //This method is intentionally left empty.
    }
}
