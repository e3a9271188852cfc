package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer

import android.graphics.drawable.Drawable
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.audio.GOAudioConstants
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener

/**
 * Full player of a Deezer partner build: the Deezer player with the partner's large logo; args are the screen's (audio type).
 */
class DeezerPartnerFullPlayerViewModel(activity: FragmentActivity?, connectionListener: AudioServiceConnectionListener?, args: Bundle?, audioManager: GOAudioManager) : DeezerBasicFullPlayerViewModel(activity, connectionListener, audioManager) {

    private val audioType = args?.getSerializable(GOAudioConstants.ARGS_AUDIO_TYPE) as? AudioType

    override val metricsViewName: String
        get() = "/player/deezer_partner"

    /** A Deezer live plays in full without an account. */
    override val loggedIn: Boolean
        get() = audioType?.isRadio == true || super.loggedIn

    override val serviceLogo: Drawable?
        get() = GOImageManager.from(activity).getDesignDrawable("deezer_logo_big_white")
}
