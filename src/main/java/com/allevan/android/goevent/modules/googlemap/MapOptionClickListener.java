/*
 * Opens the fragment's filter picker with the filterList the fragment holds at the moment of the
 * click.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.view.View;

class MapOptionClickListener implements View.OnClickListener {

    final GoogleMapFragment fragment;

    MapOptionClickListener(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openFilterPicker(fragment.filterList);
    }
}
