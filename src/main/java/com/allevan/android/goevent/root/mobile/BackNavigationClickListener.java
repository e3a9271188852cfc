/*
 * Handles the navigation tap. With an empty fragment back stack it opens or closes the start
 * drawer and tells the left menu it is active. Otherwise it pops one fragment and hides any
 * visible popup.
 */
package com.allevan.android.goevent.root.mobile;

import android.view.Gravity;
import android.view.View;

class BackNavigationClickListener implements View.OnClickListener {
    final MainMobileActivity activity;

    BackNavigationClickListener(MainMobileActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        if (activity.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            activity.toggleDrawer(Gravity.START);
            activity.leftMenuFragment.onFragmentActive();
        } else {
            activity.navigating = false;
            activity.getSupportFragmentManager().popBackStack();
            activity.popupHelper.hideVisiblePopup();
        }
        // Hidden in both branches.
        activity.streamingPopupView.setVisibility(View.INVISIBLE);
    }
}
