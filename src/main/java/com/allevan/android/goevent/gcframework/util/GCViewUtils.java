package com.allevan.android.goevent.gcframework.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * View helpers.
 */
public final class GCViewUtils {

    private GCViewUtils() {
    }

    /**
     * Sets (or with null removes) the view's background.
     */
    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
