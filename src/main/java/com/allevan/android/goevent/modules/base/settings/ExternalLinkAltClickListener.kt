/*
 * Opens an external web page from settings. The URL is read from the fragment's text manager and
 * reported as a metrics view. It is then handed to whatever app handles ACTION_VIEW, with an error
 * toast if that launch throws.
 */
package com.allevan.android.goevent.modules.base.settings

import android.content.Intent
import android.net.Uri

import androidx.preference.Preference

import com.allevan.android.goevent.gcframework.util.GCToastUtils
import com.allevan.android.goevent.goframework.manager.GOMetricsManager

internal class ExternalLinkAltClickListener(private val fragment: SettingsListFragment) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Open web link
        val url = fragment.textManager.getString(501606)
        // The view is recorded before the launch attempt, so it is sent even when no app can open
        // the link.
        GOMetricsManager.from(fragment.context).sendView("/external/" + GOMetricsManager.encodeUrlTheMetricsWay(url))
        try {
            // startActivity throws ActivityNotFoundException when no app can handle the URI, and
            // the catch turns that into a toast.
            fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (exception: Exception) {
            GCToastUtils.showShortToast(fragment.context, fragment.textManager.getString(112), "ERROR_DEFAULT")
        }

        return true
    }
}
