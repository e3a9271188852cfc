/*
 * Click listener for a Deezer connect control. A click starts the Deezer connection through the
 * user session, passing the caller's connection listener. The activity is held weakly, so this
 * listener does not keep it alive, and a click after it is collected does nothing. The inner
 * dialog listener, built from the application context, saves the returned login status in secure
 * preferences, sends a login metric and forwards results to the same connection listener.
 */
package com.allevan.android.goevent.modules.base.audio.streamingservice.deezer;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.deezer.sdk.network.connect.event.DialogListener;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.base.audio.AudioServiceConnectionListener;

import java.lang.ref.WeakReference;

public class DeezerServiceOnConnectListener implements View.OnClickListener {

    private ConnectDialogListener dialogListener;
    private WeakReference<FragmentActivity> activityRef;
    private AudioServiceConnectionListener connectionListener;

    public DeezerServiceOnConnectListener(FragmentActivity activity,
            AudioServiceConnectionListener connectionListener) {
        super();
        this.activityRef = new WeakReference<>(activity);
        // The application context is used here, so the dialog listener does not hold the activity.
        this.dialogListener = new ConnectDialogListener(activity.getApplicationContext(),
                connectionListener);
        this.connectionListener = connectionListener;
    }

    @Override
    public void onClick(View view) {
        FragmentActivity activity = activityRef.get();
        if (activity != null) {
            GOUserSession.from(activity).getGCDeezer()
                    .connectToDeezer(activity, connectionListener);
        }
    }

    private class ConnectDialogListener implements DialogListener {

        private WeakReference<Context> contextRef;
        private AudioServiceConnectionListener listener;

        public ConnectDialogListener(Context context,
                AudioServiceConnectionListener connectionListener) {
            contextRef = new WeakReference<>(context);
            this.listener = connectionListener;
        }

        @Override
        public void onComplete(Bundle values) {
            Context context = contextRef.get();
            if (context != null) {
                // Bundle.getInt returns 0 when the key is missing, and the value is stored under
                // the same key.
                int status = values.getInt("status");
                new SecureSharedPreferences(GOUtils.getDeezer(), context).edit()
                        .putInt("status", status).apply();
                GOMetricsManager.from(context).sendEvent("user_deezer", "login", null, null);
            }
            // This runs even when the context was collected, so the caller still learns that the
            // connection completed.
            listener.onComplete(values);
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onException(Exception e) {
            // The exception itself is not passed on, and the listener only receives onError.
            listener.onError();
        }
    }

}
