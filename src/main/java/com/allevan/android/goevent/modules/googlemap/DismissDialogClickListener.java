/*
 * Handles the neutral button of the personal-marker edit dialog. It leaves the marker untouched
 * and relies on the dialog closing itself after a button click.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {

    final MarkerInfoClickListener markerInfoListener;

    DismissDialogClickListener(MarkerInfoClickListener markerInfoListener) {
        this.markerInfoListener = markerInfoListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Nothing to do, just dismiss
    }
}
