/*
 * Shows a notification as a non-cancelable alert on the manager's foreground activity, with a
 * do-nothing negative button and, unless there is nothing to act on, a positive button handled by
 * NotificationButtonClickListener.
 */
package com.allevan.android.goevent.goframework.manager;

import android.app.AlertDialog;

import com.allevan.android.goevent.goframework.notification.model.notification.AbsNotification;

final class NotificationDialogRunnable implements Runnable {
    final GONotificationManager manager;
    final AbsNotification notification;

    NotificationDialogRunnable(GONotificationManager manager, AbsNotification notification) {
        this.manager = manager;
        this.notification = notification;
    }

    @Override
    public final void run() {
        AlertDialog dialog = new AlertDialog.Builder(manager.foregroundActivity).create();
        dialog.setTitle(notification.getTitle());
        // Back and outside taps cannot close it, so a button must be pressed.
        dialog.setCancelable(false);
        dialog.setButton(-2, manager.getTextManager().getString(105), NoOpDialogClickListener.INSTANCE);
        CharSequence body = notification.getBody();
        boolean bodyEmpty = body == null || body.length() == 0;

        // The positive button is skipped only when body and button URL are both null or empty.
        if(bodyEmpty) {
            CharSequence buttonUrl = notification.getButtonUrl();
            if(buttonUrl == null || buttonUrl.length() == 0) {
                dialog.show();
                return;
            }
        }

        dialog.setButton(-1, manager.getTextManager().getString(120), new NotificationButtonClickListener(this));
        dialog.show();
    }
}
