package com.allevan.android.goevent.root.mobile;

import android.view.View;

/**
 * Listens for a click, then starts the Facebook login
 */
class FacebookLoginClickListener implements View.OnClickListener {

    final RightMenuFragment fragment;

    FacebookLoginClickListener(RightMenuFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Every click is forwarded to loginFacebook on the owning fragment.
     */
    @Override
    public void onClick(View v) {
        fragment.loginFacebook();
    }
}
