/*
 * Builds the full player screen in createView and keeps nullable references to its parts. Calls
 * through FullPlayerViewModelInterface then switch these parts between loading, tracks, error and
 * the current track. mode must be set before createView, because createView reads it to decide
 * whether the progress bar and the list loader appear. showTracks and refreshAfterLogin read mode
 * again. The current track's views sit in a PlayerViewHolder. Playlist rows come from an
 * AudioPlaylistAdapter built with this model's audio manager and playIndicatorDesign. For direct
 * URLs no account is needed, so loggedIn is true.
 */
package com.allevan.android.goevent.modules.base.audio.player.full

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.util.GCSyncService
import com.allevan.android.goevent.goframework.audio.GOAudioTrackItem
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOTextManager

/**
 * Full player for tracks and radios played straight from their URL: artwork, title, artist,
 * play/stop, progress, share, and the playlist below. The streaming services' view models add
 * their logo and their connect button (showServiceBar).
 */
open class BasicFullPlayerViewModel(val activity: FragmentActivity?, val audioManager: GOAudioManager) : FullPlayerViewModelInterface {

    /**
     * Radio mode reports the radio view name; any other mode reports the playlist one.
     */
    override val metricsViewName: String
        get() = if (mode == AudioPlayerDisplayMode.Radio) "/player/radio" else "/player/playlist"

    override val provider: AudioPlayerProvider
        get() = AudioPlayerProvider.Direct

    override val loggedIn: Boolean
        get() = true

    /**
     * Playlist unless set otherwise before createView.
     */
    override var mode: AudioPlayerDisplayMode = AudioPlayerDisplayMode.Playlist

    /** Logo of the streaming service, shown above the artwork; none here. */
    protected open val serviceLogo: Drawable?
        get() = null

    /** Design image marking the playing row of the playlist. */
    protected open val playIndicatorDesign: String
        get() = "audioplayer_trackszone_playindicator"

    /**
     * The holder is created with the model; its views are assigned in createView.
     */
    private val holder = PlayerViewHolder()
    private var playStopButton: ImageView? = null
    private var trackLoading: View? = null
    private var shareButton: View? = null
    private var progressBar: ProgressBar? = null
    private var listLoading: View? = null
    private var songList: ListView? = null
    private var errorZone: View? = null
    private var errorTitle: TextView? = null
    private var errorSubtitle: TextView? = null
    private var serviceBar: View? = null
    private var serviceText: TextView? = null
    private var connectButton: Button? = null

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.audio_player_full, container, false)
        val colors = GOColorManager.from(view.context)
        val images = GOImageManager.from(view.context)
        view.setBackgroundColor(colors.getColor("application_general_background"))

        holder.titleView = view.findViewById(R.id.player_full_title)
        holder.subtitleView = view.findViewById(R.id.player_full_subtitle)
        holder.artworkView = view.findViewById(R.id.player_full_artwork)
        holder.titleView?.setTextColor(colors.getColor("list_cell_title"))
        holder.subtitleView?.setTextColor(colors.getColor("list_cell_text"))
        holder.artworkView?.setImageDrawable(images.getDesignDrawable("audioplayerwidget_artistpicture_defaultbig"))

        playStopButton = view.findViewById(R.id.player_full_play_stop)
        playStopButton?.setOnClickListener(FullPlayerPlayStopListener(this))
        trackLoading = view.findViewById(R.id.player_full_track_loading)
        shareButton = view.findViewById(R.id.player_full_share)
        (shareButton as? ImageView)?.setImageDrawable(images.getDesignDrawable("deezer_share"))
        shareButton?.setOnClickListener(ShareClickListener(this))
        progressBar = view.findViewById(R.id.player_full_progress)
        listLoading = view.findViewById(R.id.player_full_list_loading)
        songList = view.findViewById(R.id.player_full_playlist)
        errorZone = view.findViewById(R.id.player_full_error)
        errorTitle = view.findViewById(R.id.player_full_error_title)
        errorSubtitle = view.findViewById(R.id.player_full_error_subtitle)
        errorTitle?.setTextColor(colors.getColor("list_cell_title"))
        errorSubtitle?.setTextColor(colors.getColor("list_cell_text"))
        serviceBar = view.findViewById(R.id.player_full_service_bar)
        serviceText = view.findViewById(R.id.player_full_service_text)
        serviceText?.setTextColor(colors.getColor("list_cell_text"))
        connectButton = view.findViewById(R.id.player_full_connect)

        val logo = serviceLogo
        view.findViewById<ImageView>(R.id.player_full_logo).apply {
            setImageDrawable(logo)
            visibility = if (logo != null) View.VISIBLE else View.GONE
        }

        // A radio has no list and no end: only what plays now.
        val radio = mode == AudioPlayerDisplayMode.Radio
        // A radio gets GONE here, so the hidden progress bar and list loader leave no empty space.
        progressBar?.visibility = if (radio) View.GONE else View.VISIBLE
        listLoading?.visibility = if (radio) View.GONE else View.VISIBLE
        // The list stays hidden until showTracks; in playlist mode the loader shows in its place.
        songList?.visibility = View.GONE
        // The screen starts in the loading state until currentTrackIdle or currentTrackPlaying is
        // called.
        currentTrackLoading()
        return view
    }

    override fun getSongListView(): ListView? = songList

    override fun getAudioPlaylistAdapter(tracks: List<GOAudioTrackItem>): AudioPlaylistAdapter =
        AudioPlaylistAdapter(activity, tracks, audioManager, playIndicatorDesign)

    override fun showTracks() {
        listLoading?.visibility = View.GONE
        errorZone?.visibility = View.GONE
        // In Radio mode the list stays hidden even when tracks arrive.
        songList?.visibility = if (mode == AudioPlayerDisplayMode.Radio) View.GONE else View.VISIBLE
    }

    override fun showError(args: Bundle) {
        val texts = GOTextManager.from(activity)
        listLoading?.visibility = View.GONE
        songList?.visibility = View.GONE
        // The track spinner is hidden as well, so only the error zone is left showing loading
        // results.
        trackLoading?.visibility = View.GONE
        // A missing title or subtitle in args falls back to a default text from GOTextManager.
        errorTitle?.text = args.getString(GCSyncService.ERROR_TITLE) ?: texts.getString(101105)
        errorSubtitle?.text = args.getString(GCSyncService.ERROR_SUBTITLE) ?: texts.getString(101106)
        errorZone?.visibility = View.VISIBLE
    }

    override fun currentTrackLoading() {
        // INVISIBLE keeps the button's slot while the spinner shows.
        playStopButton?.visibility = View.INVISIBLE
        trackLoading?.visibility = View.VISIBLE
    }

    override fun currentTrackIdle() {
        showPlayStop("audioplayer_button_play")
    }

    override fun currentTrackPlaying() {
        // isHandlingPause decides whether the button shows pause or stop.
        showPlayStop(if (audioManager.isHandlingPause) "audioplayer_button_pause" else "audioplayer_button_stop")
    }

    override fun setCurrentTrackView(track: GOAudioTrackItem) {
        holder.titleView?.text = track.trackName
        holder.subtitleView?.text = track.artistName
        holder.artworkView?.let { artwork ->
            val image = track.imageURL
            GOImageManager.from(artwork.context).setImage(if (TextUtils.isEmpty(image)) "audioplayerwidget_artistpicture_defaultbig" else image, artwork)
        }
        // The share button appears only for tracks that have a share URL.
        shareButton?.visibility = if (TextUtils.isEmpty(track.shareURL)) View.GONE else View.VISIBLE
        // invalidateViews redraws the visible rows, so AudioPlaylistAdapter moves the play mark to
        // the row of the new track.
        songList?.invalidateViews()
    }

    override fun updateSongProgress(progress: Int) {
        progressBar?.progress = progress
    }

    /**
     * After a login, the error and the service bar go away, and the list loader shows again in
     * playlist mode, as for a fresh load.
     */
    override fun refreshAfterLogin() {
        errorZone?.visibility = View.GONE
        serviceBar?.visibility = View.GONE
        listLoading?.visibility = if (mode == AudioPlayerDisplayMode.Radio) View.GONE else View.VISIBLE
    }

    /**
     * Shows a line about the service under the player, with a button when listener is given
     * (e.g. connect an account).
     */
    protected fun showServiceBar(text: String?, buttonText: String?, listener: View.OnClickListener?) {
        serviceText?.text = text
        connectButton?.text = buttonText
        connectButton?.setOnClickListener(listener)
        // Without a listener the button is hidden, though its text is still set.
        connectButton?.visibility = if (listener != null) View.VISIBLE else View.GONE
        serviceBar?.visibility = View.VISIBLE
    }

    private fun showPlayStop(design: String) {
        // Shared by the idle and playing states. It hides the spinner, then shows the given design
        // image on the button.
        trackLoading?.visibility = View.GONE
        playStopButton?.let { button ->
            button.setImageDrawable(GOImageManager.from(button.context).getDesignDrawable(design))
            button.visibility = View.VISIBLE
        }
    }
}
