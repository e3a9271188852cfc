/*
 * Opens the About screen as a modal activity when the settings entry is clicked, and shows an
 * error toast if building or starting it throws.
 */
package com.allevan.android.goevent.modules.base.settings;

import android.app.Activity;
import android.content.Intent;

import androidx.preference.Preference;

import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.modules.editorial.AboutFragment;

final class AboutPreferenceClickListener implements Preference.OnPreferenceClickListener {
  final SettingsListFragment fragment;
  final Preference preference;

  @Override
  public final boolean onPreferenceClick(Preference clicked) {
    try {
      Intent i = FeatureHelper.createModalFragmentActivity(fragment.getActivity(), AboutFragment.class);

      Activity activity = fragment.getActivity();
      // With no attached activity, the click does nothing.
      if (activity !=  null) {
        activity.startActivity(i);
      }

    } catch (Exception e) {
      // Any exception ends here and shows a short toast with text id 112, passed the ERROR_DEFAULT
      // tag.
      GCToastUtils.showShortToast(this.fragment.getContext(), this.fragment.getTextManager().getString(112), "ERROR_DEFAULT");
    }

    // Returns true on both paths, which marks the click as handled.
    return true;
  }

  AboutPreferenceClickListener(SettingsListFragment fragment, Preference preference) {
    this.fragment = fragment;
    this.preference = preference;
  }
}
