/*
 * Applies the application background colour from GOColorManager either to an activity's whole
 * window, as a ColorDrawable, or directly to one view; both paths read the colour through one
 * private helper.
 */
package com.allevan.android.goevent.goframework;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * Paints the app background (colour "application_general_background").
 */
public final class GOBackground {

    private GOBackground() {
    }

    /**
     * Behind the whole window of the activity.
     */
    public static void setBackground(Activity activity) {
        activity.getWindow().setBackgroundDrawable(new ColorDrawable(getColor(activity)));
    }

    public static void setBackground(View view, Context context) {
        view.setBackgroundColor(getColor(context));
    }

    private static int getColor(Context context) {
        // Read from GOColorManager on each call rather than cached.
        return GOColorManager.from(context).getColor("application_general_background");
    }
}
