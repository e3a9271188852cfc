/*
 * Forwards every click on its view to the owning fragment's openDirections method, whichever view
 * was clicked.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.view.View;

class ActionClickListener implements View.OnClickListener {

    final GoogleMapFragment fragment;

    ActionClickListener(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.openDirections();
    }
}
