/*
 * Opens one of two configured URLs from settings, chosen by fragment.isLnePartner. It reports the
 * URL as a metrics view, then opens it through GOUrlHelper, showing an error toast if opening
 * throws.
 */
package com.allevan.android.goevent.modules.base.settings

import androidx.preference.Preference

import com.allevan.android.goevent.gcframework.util.GCToastUtils
import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.util.GOUrlHelper

internal class OpenUrlClickListener(private val fragment: SettingsListFragment) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Open web link
        val url = fragment.textManager.getString(if (fragment.isLnePartner) 501602 else 104917)
        // Recorded before opening, so it is sent even if the open fails.
        GOMetricsManager.from(fragment.context).sendView("/external/" + GOMetricsManager.encodeUrlTheMetricsWay(url))
        try {
            // Without a context nothing is opened and no toast is shown, yet the click is still
            // reported as handled.
            fragment.context?.let {
                GOUrlHelper().openUrl(it, fragment, url)
            }

        } catch (exception: Exception) {
            GCToastUtils.showShortToast(fragment.context, fragment.textManager.getString(112), "ERROR_DEFAULT")
        }

        return true
    }
}
