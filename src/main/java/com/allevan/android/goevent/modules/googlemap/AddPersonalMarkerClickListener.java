/*
 * Handles the long-press dialog's confirm button. It turns the pressed position and the typed name
 * into a personal marker and registers it with the fragment and with the map manager under the
 * current map id. It then selects the marker and shows the footer.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.DialogInterface;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;

class AddPersonalMarkerClickListener implements DialogInterface.OnClickListener {

    final MapLongClickListener mapLongClickListener;
    final LatLng latLng;
    final EditText text;

    AddPersonalMarkerClickListener(MapLongClickListener mapLongClickListener, LatLng latLng, EditText text) {
        this.mapLongClickListener = mapLongClickListener;
        this.latLng = latLng;
        this.text = text;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Passes -1 as the venue id and the untrimmed dialog text as the title.
        GOMarker.VenueInfos venueInfos = new GOMarker.VenueInfos(latLng.latitude,
                latLng.longitude, -1, text.getText().toString(), null, null, null, null, false);
        GOPersonalMarker marker = GOPersonalMarker.create(mapLongClickListener.mapReadyCallback.fragment.map, venueInfos, mapLongClickListener.mapReadyCallback.fragment.mapData.getId());
        marker.setSelected(mapLongClickListener.mapReadyCallback.fragment.getActivity(), true);
        // The marker is keyed by its id, so the edit and delete listeners can later remove it with
        // the same key.
        mapLongClickListener.mapReadyCallback.fragment.mPersonalMarkerMap.put(marker.getId(), marker);
        GOMapManager.from(mapLongClickListener.mapReadyCallback.fragment.getContext()).addPersonalMarker(marker, mapLongClickListener.mapReadyCallback.fragment.mapData.getId());
        // Selection through onMarkerClick runs only after the marker is stored and saved, the same
        // order the edit listener uses.
        mapLongClickListener.mapReadyCallback.fragment.onMarkerClick(marker.getMarker());
        mapLongClickListener.mapReadyCallback.fragment.showFooter();
    }
}
