/*
 * Opens an external web page from settings, using a URL read from the text manager. A metrics view
 * is reported before an ACTION_VIEW intent is launched, and an error toast is shown if the launch
 * throws.
 */
package com.allevan.android.goevent.modules.base.settings

import android.content.Intent
import android.net.Uri

import androidx.preference.Preference

import com.allevan.android.goevent.gcframework.util.GCToastUtils
import com.allevan.android.goevent.goframework.manager.GOMetricsManager

internal class ExternalLinkClickListener(private val fragment: SettingsListFragment) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Open web link
        val url = fragment.textManager.getString(501604)
        // Sent before the launch, so the metrics view is counted even when opening fails.
        GOMetricsManager.from(fragment.context).sendView("/external/" + GOMetricsManager.encodeUrlTheMetricsWay(url))
        try {
            // Throws ActivityNotFoundException when nothing on the device handles this URI, and
            // the catch below handles it.
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (exception: Exception) {
            GCToastUtils.showShortToast(fragment.context, fragment.textManager.getString(112), "ERROR_DEFAULT")
        }

        return true
    }
}
