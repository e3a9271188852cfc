package com.allevan.android.goevent.gcframework.util;

import android.content.Context;

/**
 * Views added straight to the window's decor view sit under the status bar; this gives the offset
 * that keeps them below it.
 */
public final class GCDecorViewHack {

    private GCDecorViewHack() {
    }

    /**
     * The status bar height in pixels, 0 when the system does not tell it.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
