/*
 * Full-screen audio player that picks a view model for the streaming service named by the audio
 * type argument, and mirrors the shared audio manager's state into that view. onCreate reads the
 * URL, Deezer tracks and type from the arguments and derives the session id. onStart then starts a
 * single item unless the fragment is syncing; in that case the track list arrives in onShowData,
 * which builds the playlist adapter and plays the list. For Spotify playlists, isOutdated and
 * onActivityResult drive token refresh or login, and both success paths end in reload, which makes
 * the next onShowData restart playback. Audio service callbacks are posted to a Handler so that
 * view work runs on that handler's thread.
 */
package com.allevan.android.goevent.modules.base.audio.player.full

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.deezer.sdk.model.Track
import com.allevan.android.goevent.gcframework.util.GCToastUtils
import com.allevan.android.goevent.goframework.audio.GOAudioConstants
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.audio.GOAudioUtils
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotifyListener
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOLinkRecognizer
import com.allevan.android.goevent.modules.base.audio.AbstractAudioPlayerFragment
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener
import com.allevan.android.goevent.modules.base.audio.AudioUtils
import com.allevan.android.goevent.modules.base.audio.player.PlayerState
import com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic.AppleMusicFullPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerBasicFullPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.deezer.DeezerPartnerFullPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.qobuz.QobuzFullPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.soundcloud.SoundcloudFullPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyBasicFullPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.spotify.SpotifyPartnerFullPlayerViewModel
import com.allevan.android.goevent.modules.base.audio.streamingservice.tidal.TidalFullPlayerViewModel

import java.util.ArrayList

class AudioPlayerFullFragment :
	AbstractAudioPlayerFragment(),
	AudioServiceConnectionListener {

	/**
	 * Set by reload() so that the next onShowData calls playItems even when this session already
	 * owns the current track; cleared right after that call.
	 */
	private var needsReload: Boolean = false

	/**
	 * Filled from the arguments in onCreate and passed to AudioUtils.getSyncingIntent, so
	 * isSyncing depends on them.
	 */
	private var audioType: GOAudioConstants.AudioType? = null
	private var audioUrl: String? = null
	private var deezerTracks: ArrayList<Track>? = null
	/**
	 * Restored from saved state under "didPresentSpotifyLogin"; once it is true, isOutdated always
	 * returns false, and the login screen is not launched again from there.
	 */
	private var presentedSpotifyLogin: Boolean = false

	// View
	private var viewModel: FullPlayerViewModelInterface? = null
	/**
	 * Rebuilt each time onShowData receives a result list; updateTracksZone only notifies it, so
	 * it stays null until the first result.
	 */
	private var playlistAdapter: AudioPlaylistAdapter? = null

	// Handler
	private val handler = Handler()

	// Tracks
	@JvmField
	internal var trackItems: ArrayList<GOAudioTrackItem>? = null

	//Session
	private var sessionId: Int = 0

	/**
	 * Always honours the NO_ANALYTICS argument because it passes false.
	 */
	override fun getMetricsViewName(): String = resolveMetricsViewName(false)

	/**
	 * Example: with the NO_ANALYTICS argument set, this returns "NO_ANALYTICS"; without it, it
	 * returns the view model's name, and still "NO_ANALYTICS" before onCreateView has created the
	 * view model.
	 */
	private fun resolveMetricsViewName(ignoreArguments: Boolean): String {
		if (!ignoreArguments){
			val args = arguments
			if (args != null && args.getBoolean("com.allevan.android.goevent.goframework.args.NO_ANALYTICS", false)) {
				return "NO_ANALYTICS"
			}
		}

		return viewModel?.metricsViewName ?: "NO_ANALYTICS";
	}

	override fun getSyncingIntent(): Intent? = AudioUtils.getSyncingIntent(context, audioType, audioUrl, deezerTracks)

	/**
	 * For a Spotify playlist URL with no valid token and no login shown yet, this tries a token
	 * refresh: a swap reloads, a failure opens login. It returns false while auth is pending. Once
	 * login has been shown it returns false without asking the base class.
	 */
	override fun isOutdated(): Boolean {
			if (GOSpotify.isPlaylistUrl(audioUrl) && !presentedSpotifyLogin && !GOSpotify.isTokenValid(activity)) {
				if (GOSpotify.canRefreshToken(activity)) {
					GOSpotify.refreshToken(activity, object : GOSpotify.TokenSwapListener {
						override fun onFailure() {
							GOSpotify.login(activity)
						}

						override fun onSwapped() {
							reloadAfterLogin()
						}
					})
				} else if (!presentedSpotifyLogin) {
					// Reached only when no refresh is possible; setting the flag keeps later
					// isOutdated calls out of this branch.
					GOSpotify.login(activity)
					presentedSpotifyLogin = true
				}
				return false
			}

			return if (presentedSpotifyLogin) false else super.isOutdated()
		}

	// <editor-fold defaultstate="collapsed" desc="Lifecycle methods"> ------------------------------

	override fun onCreate(savedInstanceState: Bundle?) {
		// Restoring the flag keeps a recreated fragment from presenting Spotify login a second
		// time.
		presentedSpotifyLogin = savedInstanceState?.getBoolean("didPresentSpotifyLogin", false) ?: false

		val arguments = arguments

		// If we want to expand player, we use the background player arguments
		if (arguments?.getBoolean("com.allevan.android.goevent.args.PLAYING", false) == true) {//TODO: Is this needed / useful?
			// putAll merges the background player's bundle into this fragment's own arguments,
			// overwriting duplicate keys. The URL, tracks and type read below, and later reads in
			// setupViewModel and playItems, then come from what is playing in the background.
			val backgroundArgs = GOAudioManager.getBackgroundArgs()
			if (backgroundArgs != null) {
				arguments?.putAll(backgroundArgs)
			}
		}

		audioUrl = arguments?.getString("com.allevan.android.goevent.args.AUDIO_URL")
		deezerTracks = arguments?.getParcelableArrayList("com.allevan.android.goevent.args.DEEZER_TRACKS")
		// Compared against the audio manager's current track sessionId to decide whether this
		// player's content is the one playing.
		sessionId = GOAudioUtils.getSessionID(audioUrl)

		// The cast is to a non-null type, so the AUDIO_TYPE argument must be present.
		audioType = arguments?.getSerializable("com.allevan.android.goevent.args.AUDIO_TYPE") as GOAudioConstants.AudioType

		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// With neither a type nor a URL there is nothing to play, so the host activity is closed
		// and no view is created.
		if (audioType == null && audioUrl == null) {
			activity?.finish()
			return null
		}

		// The view model must exist before createView, because it supplies the root view and the
		// song list used just below.
		setupViewModel()
		val rootView = viewModel?.createView(inflater, container, savedInstanceState)

		//use touchListener to manage drag to dismiss
		rootView?.setOnTouchListener(FullPlayerTouchListener(this))

		//manage playlist items click
		viewModel?.getSongListView()?.onItemClickListener = PlaylistItemClickListener(this)

		return rootView
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// A Spotify playlist opened while not logged in shows an error built from two text ids
		// under the ERROR_TITLE and ERROR_SUBTITLE keys.
		if (!TextUtils.isEmpty(audioUrl) && viewModel?.provider == AudioPlayerProvider.Spotify && viewModel?.loggedIn != true && viewModel?.mode == AudioPlayerDisplayMode.Playlist) {
			val errorArguments = Bundle().apply {
				putString(ERROR_TITLE, GOTextManager.from(activity).getString(106303))
				putString(ERROR_SUBTITLE, GOTextManager.from(activity).getString(106304))
			}

			viewModel?.showError(errorArguments)
		}
	}

	override fun onStart() {
		super.onStart()

		// -1 stands for no current track.
		val currentSessionId = audioManager.getCurrentTrack()?.sessionId ?: -1

		// check audio is playing or not, if not, play right away
		if (currentSessionId != sessionId && !isSyncing) {
			val trackItem = GOAudioTrackItem(audioType, audioUrl)
			trackItem.shareURL = audioUrl
			audioManager.playItem(trackItem, arguments)
		}


		// Update the zone
		val status = audioManager.getPlayerStatus()

		// Built with empty arguments, so a status of 3 here takes the toast path, never the
		// Spotify login path.
		val playerState = PlayerState(status, "", currentSessionId, Bundle.EMPTY)

		updateCurrentTrackZone(playerState)
		updateTracksZone(playerState)
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putBoolean("didPresentSpotifyLogin", presentedSpotifyLogin)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
		super.onActivityResult(requestCode, resultCode, intent)

		// Every activity result is handed to GOSpotify. A successful connection reloads; a failure
		// goes through onError to the error toast runnable.
		GOSpotify.onLoginActivityResult(context, requestCode, resultCode, intent,
			object : GOSpotifyListener {
				override fun onConnectionSucceed(resultCode: Int) {
					reloadAfterLogin()
				}

				override fun onConnectionFailed(resultCode: Int) {
					onLoginFailed()
				}
			})
	}

	// </editor-fold"> ------------------------------------------------------------------------------------


	// <editor-fold defaultstate="collapsed" desc="AudioServiceConnectionListener methods"> ---------

	override fun onComplete(args: Bundle?) {
		// Posted rather than run inline so that the refresh happens on the handler's thread, not
		// on the callback's thread.
		handler.post(FullPlayerRefreshRunnable(this))
	}

	override fun onError() {
		handler.post(ErrorToastRunnable(this))
	}

	// </editor-fold"> ------------------------------------------------------------------------------------


	// <editor-fold defaultstate="collapsed" desc="BaseFragment methods"> ---------------------------

	override fun onShowData(show: Boolean, resultData: Bundle) {
		super.onShowData(show, resultData)
		if (show && activity != null) {

			// Show tracks
			if (resultData.containsKey("com.allevan.android.goevent.service.RESULT")) {
				trackItems = resultData.getParcelableArrayList("com.allevan.android.goevent.service.RESULT")
				playlistAdapter = viewModel?.getAudioPlaylistAdapter(trackItems as List<GOAudioTrackItem>)
				viewModel?.getSongListView()?.adapter = playlistAdapter

				// An empty list shows the error view, which also releases the audio manager, and
				// returns before any playback starts.
				if (trackItems != null && trackItems?.size == 0) {
					showError(Bundle.EMPTY)
					return
				}

				viewModel?.showTracks()

				val loopSessionId = audioManager.currentTrack?.sessionId ?: -1

				val playbackStatus: Int = audioManager.getPlayerStatus()

				// use a boolean to know if we need to reload the track after logging in.
				if (loopSessionId != sessionId || needsReload) {
					// Plays the whole list from index 0 when another session is current or after a
					// login reload. The flag is cleared so that later data refreshes do not
					// restart playback.
					audioManager.playItems(trackItems, 0, arguments)
					needsReload = false
				}

				// Update the zone
				val playerState = PlayerState(playbackStatus, "", loopSessionId, Bundle.EMPTY)

				updateCurrentTrackZone(playerState)
				updateTracksZone(playerState)

				// Scrolls the list to the audio manager's current position so the playing track is
				// visible.
				val position = audioManager.position
				val playlist = viewModel?.getSongListView()
				playlist?.setSelection(position)

			}
		}
	}

	override fun onShowLoading(show: Boolean, resultData: Bundle) {
		super.onShowLoading(show, resultData)

		if (show) {
			viewModel?.currentTrackLoading()
		}
	}

	override fun onShowError(show: Boolean, resultData: Bundle) {
		super.onShowError(show, resultData)
		if (show && activity != null)
			showError(resultData)
	}

	// </editor-fold"> ------------------------------------------------------------------------------------


	// <editor-fold defaultstate="collapsed" desc="BasePlayerFragment methods"> ---------------------

	override fun updateCurrentTrackZone(playerState: PlayerState) {
		val activity: FragmentActivity = activity ?: return

		// While syncing, updates are ignored until a non-empty track list has arrived.
		if (isSyncing && (trackItems == null || trackItems?.size == 0)) {
			return
		}
		// Another session's state is shown only as loading, so this view never shows status for
		// content that is not its own.
		if (playerState.sessionID != sessionId) {
			viewModel?.currentTrackLoading()
			return
		}

		// 0: idle, 1: playing, 2: buffering, 3: error
		when (playerState.status) {

			0 -> viewModel?.currentTrackIdle()

			1 -> viewModel?.currentTrackPlaying()

			2 -> viewModel?.currentTrackLoading()

			// An error status asks for Spotify login when the state carries "needLoginKey".
			// Otherwise it toasts, and shows the error view only when not syncing.
			3 -> {
				if (playerState.arguments.getBoolean("needLoginKey", false)) {
					GOSpotify.login(activity)
				} else {
					GCToastUtils.showShortToast(activity, GOTextManager.from(activity).getString(101105), "ERROR_DEFAULT")

					if (!isSyncing) {
						showError(Bundle.EMPTY)
					}
				}
			}
		}

		// Runs after every handled status so the track view reflects the manager's current track.
		audioManager.getCurrentTrack()?.let { viewModel?.setCurrentTrackView(it) }
	}

	override fun updateProgress(playerState: PlayerState) {
		if (activity == null || view == null) {
			return
		}

		if (isSyncing && (trackItems == null || trackItems?.size == 0)) {
			return
		}

		if (playerState.sessionID != sessionId) {
			return
		}

		val currentTrack = audioManager.currentTrack ?: return

		val currentPosition = playerState.arguments.getInt("com.allevan.android.goevent.gcframework.audio.PROGRESS", 0)

		val songDuration = currentTrack.trackDurationAsLong
		if (songDuration > 0) {
			// Percent of duration. Example: position 30000 and duration 120000 give
			// 30000*100/120000 = 25. Durations of zero or less are skipped, which avoids dividing
			// by zero.
			viewModel?.updateSongProgress((currentPosition * 100 / songDuration).toInt())
		}
	}

	override fun updateTracksZone(playerState: PlayerState) {
		playlistAdapter?.notifyDataSetChanged()
	}

	// </editor-fold"> ------------------------------------------------------------------------------------


	fun reload() {
		// Order: show loading, release the player, flag the reload for onShowData, ask the base
		// class to fetch data again, then let the view model refresh its logged-in state.
		onShowLoading(true, Bundle.EMPTY)
		audioManager.release(activity)
		needsReload = true
		reloadData()

		viewModel?.refreshAfterLogin()
	}

	private fun reloadAfterLogin() {
		reload()
	}

	private fun onLoginFailed() {
		onError()
	}

	/**
	 * Releases the audio manager as well, so showing the error also releases the player.
	 */
	private fun showError(args: Bundle) {
		viewModel?.showError(args)
		audioManager.release(activity)
	}

	/**
	 * True whenever getSyncingIntent returns non-null, that is, whenever AudioUtils builds a sync
	 * intent for this type, URL and track list.
	 */
	private val isSyncing: Boolean
		get() = syncingIntent != null

	private fun setupViewModel() {
		// Re-reads the type from the arguments, which may have been merged with the background
		// args, rather than using the field.
		val audioType = arguments?.getSerializable("com.allevan.android.goevent.args.AUDIO_TYPE") as GOAudioConstants.AudioType

		// When no service type is recognised, no view model is created; createView then yields
		// null and the mode assignment below does nothing.
		val streamingServiceType = GOLinkRecognizer.getStreamingServiceType(audioType)
		if (streamingServiceType != null) {
			viewModel = when (streamingServiceType) {
				GOLinkRecognizer.StreamingServiceType.AppleMusic -> AppleMusicFullPlayerViewModel(activity, audioManager)
				GOLinkRecognizer.StreamingServiceType.Direct -> BasicFullPlayerViewModel(activity, audioManager)
				GOLinkRecognizer.StreamingServiceType.Spotify -> SpotifyBasicFullPlayerViewModel(activity, audioManager)
				GOLinkRecognizer.StreamingServiceType.SpotifyPartner -> SpotifyPartnerFullPlayerViewModel(activity, audioManager)
				GOLinkRecognizer.StreamingServiceType.Deezer -> DeezerBasicFullPlayerViewModel(activity, this, audioManager)
				GOLinkRecognizer.StreamingServiceType.DeezerPartner -> DeezerPartnerFullPlayerViewModel(activity, this, arguments, audioManager)
				GOLinkRecognizer.StreamingServiceType.Soundcloud -> SoundcloudFullPlayerViewModel(audioType, activity, audioManager)
				GOLinkRecognizer.StreamingServiceType.Qobuz -> QobuzFullPlayerViewModel(audioType, activity, audioManager)
				GOLinkRecognizer.StreamingServiceType.Tidal -> TidalFullPlayerViewModel(activity, audioManager)
			}
		}
		// The mode comes from the audio type; onViewCreated compares it with Playlist to decide on
		// the Spotify error.
		viewModel?.mode = audioType.playerMode
	}

	/**
	 * Gesture listener used to detect a downward fling to dismiss the activity.
	 */
	internal inner class FlingListener : GestureDetector.SimpleOnGestureListener() {

		/**
		 * Returning true claims the gesture, so later events, and therefore onFling, reach the
		 * detector.
		 */
		override fun onDown(event: MotionEvent?): Boolean {
			return true
		}

		override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

			// Android's y axis points down. Example: velocityX 200 and velocityY 1500 close the
			// activity; velocityY -1500 (upward) or a mostly horizontal fling does not.
			if (Math.abs(velocityY) > Math.abs(velocityX)
				&& velocityY > 0) {
				activity?.finish()
			}

			return super.onFling(e1, e2, velocityX, velocityY)
		}
	}

	companion object {
		/**
		 * Bundle keys for the title and subtitle of the error shown in onViewCreated.
		 */
		private const val ERROR_TITLE = "com.allevan.android.goevent.util.GCSyncService.ERROR_TITLE"
		private const val ERROR_SUBTITLE = "com.allevan.android.goevent.util.GCSyncService.ERROR_SUBTITLE"
	}
}
