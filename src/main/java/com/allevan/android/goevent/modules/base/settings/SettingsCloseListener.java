/*
 * Closes the settings activity it holds whenever the bound view is clicked; the clicked view is
 * ignored.
 */
package com.allevan.android.goevent.modules.base.settings;

import android.view.View;

class SettingsCloseListener implements View.OnClickListener {
  final SettingsActivity activity;

  SettingsCloseListener(final SettingsActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View v) {
    activity.finish();
  }
}
