/*
 * Turns popup broadcasts into activity calls: one action calls showStreamingPopup, the other calls
 * showDeezerPopup, and any other action, including null, is ignored.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class StreamingPopupReceiver extends BroadcastReceiver {
    final MainMobileActivity activity;

    StreamingPopupReceiver(MainMobileActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.allevan.android.goevent.gcframework.audio.action.STREAMING_QOBUZ_POPUP".equals(action)) {
            activity.showStreamingPopup();
        } else if ("com.allevan.android.goevent.gcframework.audio.action.STREAMING_DEEZER_POPUP".equals(action)) {
            activity.showDeezerPopup();
        }
    }
}
