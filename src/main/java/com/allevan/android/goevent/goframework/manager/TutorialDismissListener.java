/*
 * Keeps the decor view the tutorial overlay was added to; tapping the overlay passes it to that
 * parent's removeView, taking it off the window.
 */
package com.allevan.android.goevent.goframework.manager;

import android.view.View;
import android.view.ViewGroup;

/**
 * Removes the tapped tutorial overlay from the window.
 */
final class TutorialDismissListener implements View.OnClickListener {
    final ViewGroup parent;

    TutorialDismissListener(ViewGroup parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(View view) {
        parent.removeView(view);
    }
}
