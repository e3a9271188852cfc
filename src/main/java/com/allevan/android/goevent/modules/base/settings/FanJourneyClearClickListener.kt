/*
 * Clears the removed-shows list kept by FanJourneyManager, then removes this preference from the
 * metrics category.
 */
package com.allevan.android.goevent.modules.base.settings

import androidx.preference.Preference

import com.allevan.android.goevent.modules.journey.FanJourneyManager

internal class FanJourneyClearClickListener(private val fragment: SettingsListFragment, private val preference: Preference) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Without a context the manager call is skipped, but the preference is still removed
        // below.
        fragment.context?.let {
            FanJourneyManager.from(it).clearShowsRemoved()
        }
        // Unlike the account listeners, this does not call removeCategoryIfEmpty, so the metrics
        // category stays even when it becomes empty.
        fragment.metricsCategory?.removePreference(this.preference)

        return true
    }
}
