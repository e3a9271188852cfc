/*
 * Opens a dialog on long press that asks for a personal marker name at the pressed position. The
 * confirm button starts disabled, and AddMarkerTextWatcher enables it once the name is non-blank.
 * Confirming hands the position and the text field to AddPersonalMarkerClickListener; cancelling
 * does nothing.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

class MapLongClickListener implements GoogleMap.OnMapLongClickListener {

    final MapReadyCallback mapReadyCallback;

    MapLongClickListener(MapReadyCallback mapReadyCallback) {
        this.mapReadyCallback = mapReadyCallback;
    }

    @Override
    public void onMapLongClick(final LatLng latLng) {
        // Without map data there is no map id to save a marker under, so the long press is
        // ignored.
        if (mapReadyCallback.fragment.mapData != null) {
            GOTextManager goTextManager = GOTextManager.from(mapReadyCallback.fragment.getContext());
            AlertDialog.Builder dialog = new AlertDialog.Builder(mapReadyCallback.fragment.getActivity());
            // The dialog, the confirm listener and the watcher share this one EditText, so the
            // confirm listener reads the text as it stands at click time.
            final EditText text = mapReadyCallback.fragment.addEditTextToDialog(mapReadyCallback.fragment.getActivity(), dialog);
            dialog.setTitle(goTextManager.getString(102720));
            dialog.setMessage(goTextManager.getString(102721));
            dialog.setPositiveButton(goTextManager.getString(100), new AddPersonalMarkerClickListener(this, latLng, text));
            dialog.setNegativeButton(goTextManager.getString(101), new CancelDialogClickListener(this));
            AlertDialog alertDialog = dialog.create();
            mapReadyCallback.fragment.showDialog(alertDialog);
            // AlertDialog builds its buttons when it is shown, so this lookup relies on showDialog
            // having shown it. If not, button is null and the watcher receives null too.
            Button button = alertDialog.getButton(Dialog.BUTTON_POSITIVE);
            if (button != null) {
                button.setEnabled(false);
            }
            text.addTextChangedListener(new AddMarkerTextWatcher(this, button));
        }
    }
}
