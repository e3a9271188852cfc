package com.allevan.android.goevent.gcframework.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

/**
 * ResultReceiver that hands results on to a Receiver which can be swapped or detached, so that a
 * service can keep the receiver while the screen that listens is recreated.
 */
public class GCDetachableResultReceiver extends ResultReceiver {

    private static final String LOG_TAG = "GCDetachableResultReceiver";

    private Receiver receiver;

    public GCDetachableResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    public void clearReceiver() {
        receiver = null;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.onResultReceived(resultCode, resultData);
        } else {
            // Nobody listens at the moment: the result is lost.
            Log.w(LOG_TAG, "No receiver for result " + resultCode);
        }
    }

    public interface Receiver {
        void onResultReceived(int resultCode, Bundle resultData);
    }
}
