/*
 * Tap handler for the photo switcher. It cancels the pending auto-hide of the info overlay before
 * toggling it, so a scheduled hide cannot flip it back.
 */
package com.allevan.android.goevent.modules.photos;

import android.view.View;

class PhotoSwitcherClickListener implements View.OnClickListener {
    final PhotoSwitcherFragment fragment;

    PhotoSwitcherClickListener(PhotoSwitcherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.handler.removeCallbacks(fragment.hideInfoRunnable);
        fragment.toggleInfoVisibility();
    }
}
