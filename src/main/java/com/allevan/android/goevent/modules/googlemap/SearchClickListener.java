/*
 * Forwards every click to the fragment's onSearchRequested, whichever view was clicked.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.view.View;

class SearchClickListener implements View.OnClickListener {

    final GoogleMapFragment fragment;

    SearchClickListener(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.onSearchRequested();
    }
}
