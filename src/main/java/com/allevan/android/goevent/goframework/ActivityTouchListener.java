/*
 * Forwards each touch on the attached view to the activity's gestureDetector, without consuming
 * it.
 */
package com.allevan.android.goevent.goframework;

import android.view.MotionEvent;
import android.view.View;

class ActivityTouchListener implements View.OnTouchListener {

    final GOBlurModalOneFragmentActivity activity;

    ActivityTouchListener(GOBlurModalOneFragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        activity.gestureDetector.onTouchEvent(event);
        // Returning false leaves the touch unconsumed, so the view's own touch handling still runs
        // after the detector has seen it.
        return false;
    }

}
