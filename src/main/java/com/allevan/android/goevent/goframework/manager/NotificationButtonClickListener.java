package com.allevan.android.goevent.goframework.manager;

import android.content.DialogInterface;

/**
 * The "See more" button of a notification dialog: opens what the notification leads to.
 */
final class NotificationButtonClickListener implements DialogInterface.OnClickListener {
    final NotificationDialogRunnable runnable;

    NotificationButtonClickListener(NotificationDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        runnable.manager.openNotification(runnable.notification);
    }
}
