/*
 * Handles the add-marker dialog's negative button. Apart from the dismissal AlertDialog performs
 * on any button click, it does nothing, so no marker is created.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {

    final MapLongClickListener mapLongClickListener;

    CancelDialogClickListener(MapLongClickListener mapLongClickListener) {
        this.mapLongClickListener = mapLongClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Nothing to do, just dismiss
    }
}
