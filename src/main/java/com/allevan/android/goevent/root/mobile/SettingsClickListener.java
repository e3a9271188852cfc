/*
 * Opens SettingsActivity when clicked, with GCSingleClickListener filtering the clicks. A boolean
 * extra asks for the screen to be presented as a modal.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.Intent;
import android.view.View;

import com.allevan.android.goevent.gcframework.util.GCSingleClickListener;
import com.allevan.android.goevent.modules.base.settings.SettingsActivity;

/**
 * Listens for a click and displays the settings view as a modal
 */
class SettingsClickListener extends GCSingleClickListener {

    final RightMenuFragment fragment;

    SettingsClickListener(RightMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSingleClick(View view) {
        Intent settingsIntent = new Intent(fragment.activity, SettingsActivity.class);
        settingsIntent.putExtra("com.allevan.android.goevent.gcframework.extra.PRESENT_AS_MODAL", true);
        // The activity is started through the fragment, not through the activity that builds the
        // intent.
        fragment.startActivity(settingsIntent);
    }
}
