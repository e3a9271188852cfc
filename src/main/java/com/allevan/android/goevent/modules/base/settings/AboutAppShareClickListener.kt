/*
 * Handles a settings preference click by opening a modal WebContentFragment. The fragment's
 * content ID is read from the fragment's text manager, and a short error toast is shown if any
 * step of that path throws.
 */
package com.allevan.android.goevent.modules.base.settings

import android.content.Intent
import android.os.Bundle

import androidx.preference.Preference

import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.gcframework.util.GCToastUtils
import com.allevan.android.goevent.goframework.web.WebContentFragment

internal class AboutAppShareClickListener(private val fragment: SettingsListFragment, private val preference: Preference) : Preference.OnPreferenceClickListener {

    override fun onPreferenceClick(preference: Preference): Boolean {
        try {
            val arguments = Bundle()
            // Integer.parseInt throws NumberFormatException for a missing or non-numeric text.
            // That exception lands in the catch below, so no page is opened.
            arguments.putInt("com.allevan.android.goevent.extra.ID", Integer.parseInt(fragment.textManager.getString(982734)))

            val intent = FeatureHelper.createModalFragmentActivity(fragment.activity, WebContentFragment::class.java, arguments)
            // The ?. call skips startActivity when the fragment is no longer attached to an
            // activity.
            fragment.activity?.startActivity(intent)
        } catch (exception: Exception) {
            GCToastUtils.showShortToast(fragment.context, fragment.textManager.getString(112), "ERROR_DEFAULT")
        }

        // Returning true marks the click as handled by this listener, in the error case as well.
        return true
    }
}
