/*
 * Runnable that toggles the photo switcher's info overlay when run, suited to delayed posting.
 */
package com.allevan.android.goevent.modules.photos;

class PhotoSwitcherHideRunnable implements Runnable {
    final PhotoSwitcherFragment fragment;

    PhotoSwitcherHideRunnable(PhotoSwitcherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.toggleInfoVisibility();
    }
}
