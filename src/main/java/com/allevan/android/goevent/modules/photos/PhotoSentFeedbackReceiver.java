/*
 * Shows the text from the intent's photo-sent feedback extra as a short toast on the fragment's
 * activity; a missing extra makes getStringExtra return null, and that null is passed to the toast
 * helper.
 */
package com.allevan.android.goevent.modules.photos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.gcframework.util.GCToastUtils;

class PhotoSentFeedbackReceiver extends BroadcastReceiver {

    final PhotosListFragment fragment;

    PhotoSentFeedbackReceiver(final PhotosListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        GCToastUtils.showShortToast(this.fragment.getActivity(), intent.getStringExtra("com.allevan.android.goevent.extra.EXTRA_PHOTO_SENT_FEEDBACK_TEXT"), "DEFAULT_BACKGROUND");
    }
}
