/*
 * Posted by AudioConnectionListener on a connection error. It shows a short toast on the popup's
 * activity, using a text looked up by numeric id from GOTextManager and tagged ERROR_DEFAULT.
 */
package com.allevan.android.goevent.root.mobile;

import com.allevan.android.goevent.gcframework.util.GCToastUtils;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

class ErrorToastRunnable implements Runnable {
    final AudioConnectionListener listener;

    ErrorToastRunnable(AudioConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        MainMobileActivity c = listener.popup.activity;
        GCToastUtils.showShortToast(c, GOTextManager.from(c).getString(50701), "ERROR_DEFAULT");
    }
}
