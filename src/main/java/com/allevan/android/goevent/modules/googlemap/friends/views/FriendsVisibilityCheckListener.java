/*
 * Checked-change listener on the hide-friends checkbox that copies the new state into
 * fragment.hideFriends and rewrites the activity result straight away.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.widget.CompoundButton;

/**
 *  Click listener on hide friends checkbox
 */
class FriendsVisibilityCheckListener implements CompoundButton.OnCheckedChangeListener {

    final FriendsFinderPickerFragment fragment;

    FriendsVisibilityCheckListener(FriendsFinderPickerFragment fragment) { this.fragment = fragment; }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fragment.hideFriends = isChecked;
        fragment.setResultData();
    }
}
