/*
 * A Glide target that, once a bitmap loads, sets it as the large icon on the service's
 * notification builder and reposts the notification under the same id, replacing the one shown.
 */
package com.allevan.android.goevent.goframework.audio;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class NotificationIconTarget extends SimpleTarget<Bitmap> {


    final GOAudioService service;

    NotificationIconTarget(GOAudioService service) {
        this.service = service;
    }
    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        service.notificationBuilder.setLargeIcon(resource);
        service.notificationManager.notify(GOAudioService.NOTIFICATION_ID, service.notificationBuilder.build());
    }
}
