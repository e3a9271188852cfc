/*
 * Runnable that updateFriendsList runs on the UI thread. It puts the fragment's friends into the
 * adapter, then sets the empty view's text and visibility, and shows the hide-friends header only
 * when friend rows are visible.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOTextManager;

/**
 *  Updates friends list empty view depending on position sharing and friends list emptiness
 */
class FriendsListUpdater implements Runnable {

    final FriendsFinderPickerFragment fragment;
    final Boolean positionSharing;

    FriendsListUpdater(FriendsFinderPickerFragment fragment, Boolean positionSharing) {
        this.fragment = fragment;
        this.positionSharing = positionSharing;
    }

    @Override
    public void run() {

        // Starts true, and only a non-empty list with position sharing on turns it off.
        Boolean showEmptyView = true;

        if(fragment.friends != null){

            // Update adapter with users
            fragment.adapter.setFriends(fragment.friends);

            // An empty list gets a text that depends on the sharing flag, and item clicks are
            // turned off.
            if(fragment.adapter.isEmpty()){
                if(positionSharing){
                    fragment.emptyView.setText(GOTextManager.from(fragment.getActivity()).getString(106527));
                } else {
                    fragment.emptyView.setText(GOTextManager.from(fragment.getActivity()).getString(106529));
                }
                fragment.friendsList.setOnItemClickListener(null); // Make sure no click will be computed over cells
            } else if(!positionSharing){
                // There are friends but sharing is off, so the empty view stays up with the
                // sharing-off text.
                fragment.emptyView.setText(GOTextManager.from(fragment.getActivity()).getString(106529));
            } else {
                showEmptyView = false;
            }
        } else {
            // A null list clears the adapter rows and shows a text of its own.
            fragment.emptyView.setText(GOTextManager.from(fragment.getActivity()).getString(50702));
            fragment.adapter.cleanData();
        }
        fragment.emptyView.setVisibility((showEmptyView ? View.VISIBLE : View.GONE));

        // The header shows only when showEmptyView is false, that is, when real friend rows are on
        // screen.
        fragment.setHideFriendsHeaderShown(!showEmptyView);
    }
}
