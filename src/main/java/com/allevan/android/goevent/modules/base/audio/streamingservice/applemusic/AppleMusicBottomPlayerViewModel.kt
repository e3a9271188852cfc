/*
 * Reuses the whole basic bottom player and supplies only the logo, which is read once when the bar
 * is built.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.applemusic

import android.graphics.drawable.Drawable
import androidx.fragment.app.FragmentActivity
import com.allevan.android.goevent.goframework.audio.GOAudioConstants.AudioType
import com.allevan.android.goevent.goframework.manager.GOAudioManager
import com.allevan.android.goevent.modules.base.audio.AudioUtils
import com.allevan.android.goevent.modules.base.audio.player.bottom.BasicBottomPlayerViewModel

/**
 * Bottom player for AppleMusic: the basic bar with the service's logo.
 */
class AppleMusicBottomPlayerViewModel(activity: FragmentActivity?, audioManager: GOAudioManager) : BasicBottomPlayerViewModel(activity, audioManager) {

    /**
     * AudioUtils looks up the image for the AppleMusic audio type. A null result leaves the logo
     * view hidden.
     */
    override val serviceLogo: Drawable?
        get() = AudioUtils.getStreamingServiceImageId(activity, AudioType.AudioTypeAppleMusic)
}
