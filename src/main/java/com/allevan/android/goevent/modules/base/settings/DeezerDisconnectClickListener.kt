/*
 * Disconnects the current user's Deezer session, then removes the disconnect preference from the
 * account category and drops that category if it is left empty.
 */
package com.allevan.android.goevent.modules.base.settings

import androidx.preference.Preference

import com.allevan.android.goevent.goframework.util.GOUserSession

internal class DeezerDisconnectClickListener(private val fragment: SettingsListFragment, private val preference: Preference) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        GOUserSession.from(fragment.context).gcDeezer.disconnectFromDeezer(fragment.activity)
        // Removes the preference given at construction, not the click argument. The ?. makes this
        // a no-op when there is no account category.
        fragment.accountCategory?.removePreference(this.preference)
        fragment.removeCategoryIfEmpty(fragment.accountCategory)
        return true
    }
}
