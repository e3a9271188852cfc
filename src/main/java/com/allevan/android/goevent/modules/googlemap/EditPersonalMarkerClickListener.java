/*
 * Handles the save button of the personal-marker edit dialog. It renames the marker to the dialog
 * text and re-registers it with the fragment and the map manager. It then reselects the marker and
 * shows the footer.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.DialogInterface;
import android.widget.EditText;

import com.allevan.android.goevent.goframework.manager.map.GOMapManager;

class EditPersonalMarkerClickListener implements DialogInterface.OnClickListener {

    final MarkerInfoClickListener markerInfoListener;
    final GOPersonalMarker marker;
    final EditText text;

    EditPersonalMarkerClickListener(MarkerInfoClickListener markerInfoListener,
                                    GOPersonalMarker marker, EditText text) {
        this.markerInfoListener = markerInfoListener;
        this.marker = marker;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The stored entry is removed while the marker still has its old title and re-added after
        // setVenueTitle. Storage therefore ends up holding the new title under the same map id.
        GOMapManager.from(markerInfoListener.fragment.getContext()).removePersonalMarker(marker, markerInfoListener.fragment.mapData.getId());
        markerInfoListener.fragment.mPersonalMarkerMap.remove(marker.getId());
        marker.setVenueTitle(text.getText().toString());
        marker.setSelected(markerInfoListener.fragment.getActivity(), true);
        // The marker keeps its id, so this put restores the entry removed above.
        markerInfoListener.fragment.mPersonalMarkerMap.put(marker.getId(), marker);
        GOMapManager.from(markerInfoListener.fragment.getContext()).addPersonalMarker(marker, markerInfoListener.fragment.mapData.getId());
        markerInfoListener.fragment.onMarkerClick(marker.getMarker());
        markerInfoListener.fragment.showFooter();
    }
}
