/*
 * Throttles and starts the over-the-air update service. updateState is 0 while an update started
 * here is running and -1 otherwise. update() launches GOUpdateService at most once per
 * thirty-minute window unless forced, and finish() or error() must be called to end the running
 * state and decide when the next update may start.
 */
package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.Intent;

import com.allevan.android.goevent.gcframework.util.GCNetworkUtils;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.util.Time;

public class GOUpdateManager implements GOManager {

    private static GOUpdateManager instance;

    private static final long UPDATE_INTERVAL =
            Time.GD_MINUTE * 30L;

    private long lastUpdateTime = -1;
    private int updateState = -1;

    private GOUpdateManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static GOUpdateManager from(Context context) {

        if (instance == null) {
            instance = new GOUpdateManager(context);
        }

        return instance;
    }

    public void error() {
        if (updateState == 0) {
            updateState = -1;
            lastUpdateTime = System.currentTimeMillis() - UPDATE_INTERVAL;
        }
    }

    /**
     * A successful run restarts the thirty-minute wait from now; when no update is running, the
     * call changes nothing.
     */
    public void finish()
    {
        if (updateState == 0) {
            updateState = -1;
            lastUpdateTime = System.currentTimeMillis();
        }
    }

    public int getCurrentDatabaseVersion() {
        return GOUpdateService.getCurrentDatabaseVersion(appContext);
    }

    public int getCurrentImagesVersion() {
        return GOUpdateService.getCurrentImagesVersion(appContext);
    }

    public void update() {
        update(false);
    }

    public void update(boolean immediately) {

        if (updateState == 0) {
            return;
        }

        // Forced updates skip both the network check and the time window; only an update already
        // running blocks them.
        if (immediately == false) {
            if (!GCNetworkUtils.isNetworkAvailable(appContext)) {
                return;
            }

            if (!(lastUpdateTime == -1 || lastUpdateTime + UPDATE_INTERVAL < System
                    .currentTimeMillis())) {
                return;
            }
        }

        // Marked as running before the service starts, so repeated calls return early until
        // finish() or error() resets the state.
        updateState = 0;

        Intent intent = new Intent(Intent.ACTION_SYNC, null, appContext,
                GOUpdateService.class);
        appContext.startService(intent);

    }

    @Override
    public void flush(Context context) {

    }

    private Context appContext;

}
