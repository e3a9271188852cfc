package com.allevan.android.goevent.gcframework.util;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores the clicks following an accepted one within a short delay, so a
 * double tap opens a screen or a link only once.
 */
public abstract class GCSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 600;

    private long lastClickTime = -MIN_CLICK_INTERVAL;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    public abstract void onSingleClick(View v);
}
