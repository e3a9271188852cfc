/*
 * Builds the mini player's bar once in createStreamingServiceView and keeps nullable references to
 * its parts. The status callbacks of BottomPlayerViewModelInterface then update those parts. Every
 * update goes through a nullable reference, so calls made before the bar exists or after onDestroy
 * change nothing. The status icon and the waiting spinner take turns: showStatus shows the icon
 * and hides the spinner, and setWaitingTrack does the reverse. serviceLogo and idleTitle are the
 * open members subclasses can override. openFullPlayer builds the full player's arguments from the
 * current track, or from the config when nothing is known.
 */
package com.allevan.android.goevent.modules.base.audio.player.bottom

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.R
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.goframework.GOBlurModalOneFragmentActivity
import com.allevan.android.goevent.goframework.audio.GOAudioConstants
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.audio.player.full.AudioPlayerFullFragment

/**
 * Bottom mini player: artwork, track and artist, play/stop status, progress. A tap toggles
 * play/stop (or opens the full player when nothing plays); the arrow opens the full player.
 * The streaming services' view models add their logo (serviceLogo) and their idle title.
 */
open class BasicBottomPlayerViewModel(val activity: FragmentActivity?, val audioManager: GOAudioManager) : BottomPlayerViewModelInterface {

    /** Logo of the streaming service, shown at the end of the bar; none here. */
    protected open val serviceLogo: Drawable?
        get() = null

    /** Title while no track is known. */
    protected open val idleTitle: String
        get() = GOTextManager.from(activity).getString(100104)

    /**
     * These references are set in createStreamingServiceView and cleared in onDestroy, so the
     * model holds no views once the bar is gone.
     */
    private var artwork: ImageView? = null
    private var title: TextView? = null
    private var subtitle: TextView? = null
    private var status: ImageView? = null
    private var waiting: View? = null
    private var progressBar: ProgressBar? = null

    override fun createStreamingServiceView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        if (inflater == null) {
            return null
        }
        // The bar is inflated without attaching it; container only supplies the layout parameters.
        val view = inflater.inflate(R.layout.audio_player_bottom, container, false)
        val colors = GOColorManager.from(view.context)
        val images = GOImageManager.from(view.context)
        view.setBackgroundColor(colors.getColor("barcontainer_background"))
        // A tap on the bar goes to BottomPlayerClickListener, which is given this model.
        view.setOnClickListener(BottomPlayerClickListener(this))

        artwork = view.findViewById(R.id.player_bottom_artwork)
        title = view.findViewById(R.id.player_bottom_title)
        subtitle = view.findViewById(R.id.player_bottom_subtitle)
        status = view.findViewById(R.id.player_bottom_status)
        waiting = view.findViewById(R.id.player_bottom_waiting)
        progressBar = view.findViewById(R.id.player_bottom_progress)
        title?.setTextColor(colors.getColor("list_cell_title"))
        subtitle?.setTextColor(colors.getColor("list_cell_text"))
        // This default picture stays until updateCurrentTrack sets the track's thumbnail.
        artwork?.setImageDrawable(images.getDesignDrawable("audioplayerwidget_artistpicture_defaultsmall"))

        view.findViewById<ImageView>(R.id.player_bottom_open).apply {
            setImageDrawable(images.getDesignDrawable("audioplayerpopup_button_seefullplayericon"))
            setOnClickListener(OpenFullPlayerClickListener(this@BasicBottomPlayerViewModel))
        }
        // serviceLogo is read once, here. The logo view is shown only when it returns a drawable.
        val logo = serviceLogo
        view.findViewById<ImageView>(R.id.player_bottom_logo).apply {
            setImageDrawable(logo)
            visibility = if (logo != null) View.VISIBLE else View.GONE
        }
        // A new bar starts in the idle state and then takes the current track's names and artwork.
        // Any other status appears only when the next status callback arrives.
        setIdleTrack(audioManager)
        updateCurrentTrack(audioManager)
        return view
    }

    /**
     * Only the references are dropped. Calls that arrive after this reach null references and
     * change nothing.
     */
    override fun onDestroy() {
        artwork = null
        title = null
        subtitle = null
        status = null
        waiting = null
        progressBar = null
    }

    override fun setIdleTrack(audioManager: GOAudioManager) {
        showStatus("audioplayer_button_play")
    }

    override fun setPlayingTrack(audioManager: GOAudioManager) {
        // isHandlingPause decides whether the button shows pause or stop while a track plays.
        showStatus(if (audioManager.isHandlingPause) "audioplayer_button_pause" else "audioplayer_button_stop")
    }

    override fun setWaitingTrack(audioManager: GOAudioManager) {
        // INVISIBLE keeps the icon's space, so the bar does not shift while the spinner stands in
        // for it.
        status?.visibility = View.INVISIBLE
        waiting?.visibility = View.VISIBLE
    }

    override fun setErrorTrack(audioManager: GOAudioManager) {
        showStatus("audioplayer_button_play")
        // The error text replaces the artist line. updateCurrentTrack leaves it in place while the
        // player status is an error.
        subtitle?.text = GOTextManager.from(activity).getString(50701)
    }

    override fun updateCurrentTrack(audioManager: GOAudioManager) {
        val track = audioManager.currentTrack
        // With no current track, the bar shows idleTitle, an empty subtitle and a progress of 0.
        if (track == null) {
            title?.text = idleTitle
            subtitle?.text = ""
            progressBar?.progress = 0
            return
        }
        title?.text = track.trackName
        // The error line stays until the status changes.
        if (audioManager.playerStatus != GOAudioConstants.AudioStatus.AUDIO_STATUS_ERROR) {
            subtitle?.text = track.artistName
        }
        // A live item has no end, so its progress bar is hidden, though its space is kept.
        progressBar?.visibility = if (track.isLiveItem) View.INVISIBLE else View.VISIBLE
        artwork?.let { image ->
            val url = track.imageThumbnailURL
            // An empty or null thumbnail URL is replaced by the name of the default design
            // picture.
            GOImageManager.from(image.context).setImage(if (TextUtils.isEmpty(url)) "audioplayerwidget_artistpicture_defaultsmall" else url, image)
        }
    }

    override fun updateTrackProgress(progress: Int) {
        // The value is passed to the bar as given, with no range check here.
        progressBar?.progress = progress
    }

    /**
     * Opens the full player on what plays; with nothing playing, on the festival's radio
     * (config radio_url, a Deezer live) or else its playlist (playlist_url), as the bottom
     * fragment loads them. Nothing opens when neither is set.
     */
    fun openFullPlayer() {
        // Without an activity there is nothing to start from, so nothing opens.
        val activity = activity ?: return
        val args = Bundle()
        val track = audioManager.currentTrack
        // A known track is reopened: it is marked as currently playing and passed with its extra
        // URL and audio type.
        if (track != null) {
            args.putBoolean(GOAudioConstants.ARGS_CURRENTLY_PLAYING, true)
            args.putString(GOAudioConstants.ARGS_AUDIO_URL, track.extraURL)
            args.putSerializable(GOAudioConstants.ARGS_AUDIO_TYPE, track.audioType)
        } else {
            // radio_url is tried first. playlist_url, with the playlist type, is used only when
            // radio_url is empty; for example, an empty radio_url and a set playlist_url open a
            // playlist.
            var url = GOConfigManager.from(activity).getString("radio_url")
            var type = GOAudioConstants.AudioType.AudioTypeDeezerLive
            if (TextUtils.isEmpty(url)) {
                url = GOConfigManager.from(activity).getString("playlist_url")
                type = GOAudioConstants.AudioType.AudioTypeDeezerPlaylist
            }
            if (TextUtils.isEmpty(url)) {
                return
            }
            args.putString(GOAudioConstants.ARGS_AUDIO_URL, url)
            args.putSerializable(GOAudioConstants.ARGS_AUDIO_TYPE, type)
        }
        val intent = FeatureHelper.createModalFragmentActivity(activity, GOBlurModalOneFragmentActivity::class.java, AudioPlayerFullFragment::class.java, args)
        // This extra asks the modal activity to blur the screen behind it.
        intent.putExtra("com.allevan.android.goevent.gcframework.extra.BLUR_BACKGROUND", true)
        activity.startActivity(intent)
    }

    /**
     * Shared by the idle, playing and error states. It hides the spinner, then shows the given
     * design image on the status icon.
     */
    private fun showStatus(design: String) {
        waiting?.visibility = View.GONE
        status?.let { image ->
            image.setImageDrawable(GOImageManager.from(image.context).getDesignDrawable(design))
            image.visibility = View.VISIBLE
        }
    }
}
