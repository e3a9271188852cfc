/*
 * Dialog button listener that finishes the helper's activity if it was built with finishOnClick
 * true, and otherwise does nothing.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {

    final PermissionHelper helper;
    final Boolean finishOnClick;

    FinishActivityClickListener(PermissionHelper helper, Boolean finishOnClick) {
        this.helper = helper;
        this.finishOnClick = finishOnClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button index is never checked, so every button of the dialog acts the same way.
        if (finishOnClick) {
            helper.activityRef.get().finish();
        }
    }
}
