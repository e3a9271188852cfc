/*
 * Item click listener on the friends ListView that records the tapped friend, writes the activity
 * result and then closes the activity.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.view.View;
import android.widget.AdapterView;

/**
 *  Friend selection click listener
 */
class FriendSelectListener implements AdapterView.OnItemClickListener {

    final FriendsFinderPickerFragment fragment;

    FriendSelectListener(FriendsFinderPickerFragment fragment) { this.fragment = fragment; }

    @Override
    public void  onItemClick(AdapterView<?> parent, View viewClicked, int position, long id) {

        // With no list there is nothing to select, so the tap is ignored and the activity stays
        // open.
        if(fragment.friends != null) {
            // The two header rows take positions 0 and 1, so tapping position 2 selects
            // friends.get(0).
            fragment.selectedFriend = fragment.friends.get(position-2); // header size compensation
            // Must run before finish so the selected friend is already in the result intent.
            fragment.setResultData();
            fragment.getActivity().finish();
        }
    }
}
