/*
 * Dialog button handler whose onClick has an empty body, so pressing the button runs no app code.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final MainMobileActivity activity;

    NoOpDialogClickListener(MainMobileActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
