/*
 * Handles the delete button of the personal-marker edit dialog. It removes the marker from the map
 * manager's storage for the current map and clears it from the fragment's selection and id map. It
 * then hides the footer and finally takes the marker off the map.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.DialogInterface;

import com.allevan.android.goevent.goframework.manager.map.GOMapManager;

class DeletePersonalMarkerClickListener implements DialogInterface.OnClickListener {

    final MarkerInfoClickListener markerInfoListener;
    final GOPersonalMarker marker;

    DeletePersonalMarkerClickListener(MarkerInfoClickListener markerInfoListener, GOPersonalMarker marker) {
        this.markerInfoListener = markerInfoListener;
        this.marker = marker;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        GOMapManager.from(markerInfoListener.fragment.getContext()).removePersonalMarker(marker, markerInfoListener.fragment.mapData.getId());
        marker.setSelected(markerInfoListener.fragment.getContext(), false);
        markerInfoListener.fragment.mSelectedMarker = null;
        markerInfoListener.fragment.mPersonalMarkerMap.remove(marker.getId());
        markerInfoListener.fragment.hideFooter();
        // Removal from the map comes last because every earlier step still calls methods on the
        // marker.
        marker.remove();
    }
}
