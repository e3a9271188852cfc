/*
 * Consumes every touch while the footer is not clickable. Otherwise it returns false and lets
 * normal click handling proceed.
 */
package com.allevan.android.goevent.modules.googlemap;

import android.view.MotionEvent;
import android.view.View;

class NonClickableTouchListener implements View.OnTouchListener {

    final GoogleMapFragment fragment;

    NonClickableTouchListener(GoogleMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return !fragment.footer.isClickable();
    }
}
