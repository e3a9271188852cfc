/*
 * Click listener that initView attaches to the Facebook button; each tap is handed straight to the
 * presenter's facebookLogin.
 */
package com.allevan.android.goevent.modules.googlemap.friends.views;

import android.view.View;

import com.allevan.android.goevent.modules.googlemap.friends.presenters.FriendsFinderPickerPresenter;

/**
 *  Click listener to login to Facebook
 */
class FacebookLoginClickListener implements View.OnClickListener {

    final FriendsFinderPickerFragment fragment;
    final FriendsFinderPickerPresenter presenter;

    FacebookLoginClickListener(FriendsFinderPickerFragment fragment, FriendsFinderPickerPresenter presenter){
        this.fragment = fragment;
        this.presenter = presenter;
    }

    /**
     * This listener changes no fragment state itself, so any refresh after login has to come from
     * the presenter side.
     */
    @Override
    public void onClick(View v) { presenter.facebookLogin(); }
}
