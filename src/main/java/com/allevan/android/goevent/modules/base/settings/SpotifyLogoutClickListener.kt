/*
 * Logs the user out of Spotify and stops playback if the current track came from Spotify. It then
 * removes this logout preference, and the account category too if that leaves it empty.
 */
package com.allevan.android.goevent.modules.base.settings

import androidx.preference.Preference

import com.allevan.android.goevent.goframework.audio.GOAudioConstants
import com.allevan.android.goevent.goframework.audio.spotify.GOSpotify
import com.allevan.android.goevent.goframework.manager.GOAudioManager

internal class SpotifyLogoutClickListener(private val fragment: SettingsListFragment, private val preference: Preference) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        GOSpotify.logout(fragment.context)
        val audioManager = GOAudioManager.from(fragment.context)
        // A null current track, or a track from another audio source, keeps playing. Only a
        // Spotify track is cleared and stopped, since it can no longer play after logout.
        if (audioManager.currentTrack?.audioType == GOAudioConstants.AudioType.AudioTypeSpotify) {
            GOAudioManager.clear()
            GOAudioManager.from(fragment.context).stop()
        }
        // Removes the preference passed at construction. The next call drops the account category
        // once it has no preferences left.
        fragment.accountCategory?.removePreference(this.preference)
        fragment.removeCategoryIfEmpty(fragment.accountCategory)
        return true
    }
}
