/*
 * Checked-change listener on the position-share checkbox. It tells the presenter to change sharing
 * and refresh the view state, copies the value into fragment.positionSharing and rewrites the
 * activity result.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.widget.CompoundButton;

import com.allevan.android.goevent.modules.googlemap.friends.presenters.FriendsFinderPickerPresenter;

/**
 *  Click listener on position sharing checkbox
 */
class PositionSharingCheckListener implements CompoundButton.OnCheckedChangeListener {

    final FriendsFinderPickerFragment fragment;
    final FriendsFinderPickerPresenter presenter;

    PositionSharingCheckListener(FriendsFinderPickerFragment fragment, FriendsFinderPickerPresenter presenter) {
        this.fragment = fragment;
        this.presenter = presenter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        presenter.changePositionSharing(isChecked);
        presenter.updateViewState();

        // Set before setResultData so the result intent carries the new sharing value.
        fragment.positionSharing = isChecked;

        fragment.setResultData();
    }
}
