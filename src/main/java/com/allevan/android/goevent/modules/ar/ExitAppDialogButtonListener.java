/*
 * Click handler for a dialog button that finishes the activity hosting the AR fragment, whichever
 * button was pressed.
 */
package com.allevan.android.goevent.modules.ar;

import android.content.DialogInterface;

class ExitAppDialogButtonListener implements DialogInterface.OnClickListener {
    final AugmentedRealityFragment fragment;

    ExitAppDialogButtonListener(AugmentedRealityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.getActivity().finish();
    }
}
