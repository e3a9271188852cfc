/*
 * Notification action: launch posts a notification whose id joins the firing trigger's id and this
 * action's id. tryToMakeValid accepts a non-empty inline title and message. Otherwise it fetches
 * both texts from GOTextManager by htmlContentId, strips the HTML, and stores them, requiring only
 * a non-empty title. GOBeaconActionOpenURL reuses these fields and this validation.
 */
package com.allevan.android.goevent.goframework.beacons.model.action;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.notification.BeaconNotificationBuilder;
import com.allevan.android.goevent.goframework.notification.model.payload.BeaconNotificationPayload;

public class GOBeaconActionNotify extends GOAbstractBeaconAction {

    @SerializedName("id")
    protected String actionId;
    @SerializedName("html_content_id")
    private Integer htmlContentId;
    @SerializedName("message")
    protected String message;
    @SerializedName("title")
    protected String title;

    @Override
    public void launch(Context context, String fromId) {
        // The null fourth argument is the slot the URL subclass fills. Example: trigger "t1" and
        // action "a2" give the id "t1_a2".
        BeaconNotificationPayload payload = new BeaconNotificationPayload(fromId + "_" + this.actionId, this.title, this.message, null);
        GONotificationManager.Companion.getInstance(context).notify(new BeaconNotificationBuilder(payload));
    }

    @Override
    public boolean tryToMakeValid(Context context) {
        // Both inline texts must be non-empty; if either is missing, the HTML lookup runs and
        // overwrites both.
        if (this.title != null && this.message != null && !this.title.isEmpty() && !this.message.isEmpty()) {
            return true;
        }
        if (this.htmlContentId == null) {
            Log.e(GOAbstractBeaconAction.class.getSimpleName(), "Action is invalid; Parent trigger will be ignored");
            return false;
        }
        // The same content id is queried twice, passing 5 for the title and 4 for the message, and
        // Html.fromHtml reduces each result to plain text.
        String nTitle = Html.fromHtml(GOTextManager.from(context).getString(this.htmlContentId, 5, context)).toString();
        String nMessage = Html.fromHtml(GOTextManager.from(context).getString(this.htmlContentId, 4, context)).toString();
        if (nTitle.isEmpty()) {
            Log.e(GOAbstractBeaconAction.class.getSimpleName(), "Action is invalid; We at least need a title; Parent trigger will be ignored");
            return false;
        }
        // An empty message is accepted here, unlike on the inline path.
        this.title = nTitle;
        this.message = nMessage;
        return true;
    }
}
