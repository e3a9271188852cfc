/*
 * Relays streaming-service connection results from the login popup to the activity's handler, so
 * the follow-up dialog or error toast runs on that handler's thread.
 */
package com.allevan.android.goevent.root.mobile;

import android.os.Bundle;

import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener;

class AudioConnectionListener implements AudioServiceConnectionListener {
    /**
     * Gives the posted runnables access to the popup's activity and window.
     */
    final DeezerLoginClickListener popup;

    AudioConnectionListener(DeezerLoginClickListener popup) {
        this.popup = popup;
    }

    @Override
    public void onComplete(Bundle bundle) {
        popup.activity.mHandler.post(new DeezerDialogRunnable(this, bundle));
    }

    @Override
    public void onError() {
        popup.activity.mHandler.post(new ErrorToastRunnable(this));
    }
}
