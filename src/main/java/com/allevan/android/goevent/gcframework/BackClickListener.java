package com.allevan.android.goevent.gcframework;

import android.app.Activity;
import android.view.View;

/**
 * Menu bar button that acts as the Back key of its activity.
 */
class BackClickListener implements View.OnClickListener {

    final Activity activity;

    BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
