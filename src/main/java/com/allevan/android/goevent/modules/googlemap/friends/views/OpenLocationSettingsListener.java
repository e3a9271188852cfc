/*
 * Click listener on the location button that opens the system location source settings through the
 * fragment's activity; updatePopupViews shows that button only when permission is granted but
 * location is off.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 *  Open Location Services settings
 */
class OpenLocationSettingsListener implements View.OnClickListener {

    final FriendsFinderPickerFragment fragment;

    OpenLocationSettingsListener(FriendsFinderPickerFragment fragment){ this.fragment = fragment; };

    @Override
    public void onClick(View v) {
        Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        fragment.getActivity().startActivity(i);
    }
}
