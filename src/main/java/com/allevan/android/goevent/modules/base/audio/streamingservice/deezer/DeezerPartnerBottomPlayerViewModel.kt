package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOTextManager

/**
 * Bottom player of a Deezer partner build, shown before anything plays: it invites to listen to the festival's Deezer radio or playlist.
 */
class DeezerPartnerBottomPlayerViewModel(activity: FragmentActivity?, audioManager: GOAudioManager) : DeezerBasicBottomPlayerViewModel(activity, audioManager) {

    /** The full player opens on the radio when there is one (config radio_url), else on the playlist. */
    override val idleTitle: String
        get() = GOTextManager.from(activity).getString(if (TextUtils.isEmpty(GOConfigManager.from(activity).getString("radio_url"))) 51508 else 51507)
}
