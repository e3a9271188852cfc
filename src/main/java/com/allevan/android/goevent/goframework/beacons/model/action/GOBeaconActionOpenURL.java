/*
 * Notification action that also carries a URL, passed as the fourth payload argument at launch. It
 * is valid only with a non-empty url and when the parent's title and message checks pass.
 */
package com.allevan.android.goevent.goframework.beacons.model.action;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.notification.BeaconNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.model.payload.BeaconNotificationPayload;

public class GOBeaconActionOpenURL extends GOBeaconActionNotify {

    @SerializedName("url")
    private String url;

    @Override
    public void launch(Context context, String fromId) {
        BeaconNotificationPayload payload = new BeaconNotificationPayload(fromId + "_" + this.actionId, this.title, this.message, this.url);
        GONotificationManager.Companion.getInstance(context).notify(new BeaconNotificationBuilder(payload));
    }

    @Override
    public boolean tryToMakeValid(Context context) {
        // The url check runs first, so the parent's HTML lookup is skipped when the url is
        // missing.
        if (this.url == null || this.url.isEmpty() || !super.tryToMakeValid(context)) {
            return false;
        }
        return true;
    }
}
