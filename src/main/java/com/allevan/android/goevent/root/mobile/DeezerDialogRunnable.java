/*
 * Runs on the activity handler after a successful connection. It first closes the login popup
 * window, then shows the app install dialog when the result status is not 2 and the app package is
 * not installed.
 */
package com.allevan.android.goevent.root.mobile;

import android.os.Bundle;

import com.allevan.android.goevent.goframework.util.GOApps;
import com.allevan.android.goevent.modules.base.audio.DeezerAppDialogBuilder;

class DeezerDialogRunnable implements Runnable {
    final AudioConnectionListener connectionListener;
    final Bundle bundle;

    DeezerDialogRunnable(AudioConnectionListener connectionListener, Bundle bundle) {
        this.connectionListener = connectionListener;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        connectionListener.popup.window.dismiss();
        // Bundle.getInt returns 0 for an absent key, so a bundle without status counts as not 2.
        if (bundle.getInt("status") != 2 && !GOApps.Companion.isAppInstalled(connectionListener.popup.activity, "deezer.android.app")) {
            DeezerAppDialogBuilder.Companion.build(connectionListener.popup.activity).show();
        }
    }
}
