/*
 * Broadcast receiver tied to a PhotoSendActivity that shows the broadcast's photo-sent feedback
 * text as a short toast on that activity.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.gcframework.util.GCToastUtils;

class PhotoSendReceiver extends BroadcastReceiver {
    final PhotoSendActivity activity;

    PhotoSendReceiver( final PhotoSendActivity activity ) {
        this.activity = activity ;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        GCToastUtils.showShortToast(activity,intent.getStringExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_SENT_FEEDBACK_TEXT"), "DEFAULT_BACKGROUND");
    }
}
