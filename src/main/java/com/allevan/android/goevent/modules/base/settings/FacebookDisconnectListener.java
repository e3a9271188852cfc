/*
 * Handles a click on the disconnect entry by disabling the Facebook preference, then disconnecting
 * Facebook for the fragment's context.
 */
package com.allevan.android.goevent.modules.base.settings;

import androidx.preference.Preference;

import com.allevan.android.goevent.goframework.facebook.GOFacebook;

final class FacebookDisconnectListener implements Preference.OnPreferenceClickListener {
  final SettingsListFragment fragment;

  @Override
  public final boolean onPreferenceClick(Preference preference) {
    Preference facebookPreference = this.fragment.getFacebookPreference();
    if (facebookPreference != null) {
      // The entry is disabled before the disconnect call, so it stops accepting clicks.
      facebookPreference.setEnabled(false);
    }
    GOFacebook.from(this.fragment.getContext()).disconnect(this.fragment.getContext());
    return true;
  }

  FacebookDisconnectListener(SettingsListFragment fragment) {
    this.fragment = fragment;
  }
}
