/*
 * Dialog click handler that finishes the AR fragment's host activity, ignoring which button or
 * index triggered the click.
 */
package com.allevan.android.goevent.modules.ar;

import android.content.DialogInterface;

class ExitAppDialogListener implements DialogInterface.OnClickListener {
    final AugmentedRealityFragment fragment;

    ExitAppDialogListener(AugmentedRealityFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        fragment.getActivity().finish();
    }
}
