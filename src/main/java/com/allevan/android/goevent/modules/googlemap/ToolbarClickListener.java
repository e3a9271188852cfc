/*
 * Opens the fragment's friends picker on every click of its view.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.view.View;

class ToolbarClickListener implements View.OnClickListener {

    final GoogleMapFragment fragment;

    ToolbarClickListener(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openFriendsPicker();
    }
}
