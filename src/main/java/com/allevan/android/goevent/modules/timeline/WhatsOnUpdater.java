/*
 * Refreshes the adapter's what's-on attributes, then, if a what's-on position exists, requests a
 * full layout when that item is in the viewport with no attached view, or else marks the item
 * changed. It reposts itself every four seconds on the manager's handler.
 */
package com.allevan.android.goevent.modules.timeline;

import java.util.concurrent.TimeUnit;

class WhatsOnUpdater implements Runnable {

    final TimelineLayoutManager manager;

    WhatsOnUpdater(TimelineLayoutManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {

        manager.adapter.updateWhatsOnLayoutAttributes();

        int position = manager.adapter.whatsOnPosition;

        // If position != -1, trigger update for whatsOn position
        if (position != -1) {

            if (manager.whatsOnView == null &&
                    TimelineLayoutManager.rectsIntersect(
                            manager.adapter.getRect(position), manager.getViewportRect())) {
                manager.requestLayout();
            } else {
                manager.adapter.notifyItemChanged(position);
            }
        }

        manager.handler.postDelayed(
                this, TimeUnit.SECONDS.toMillis(4));
    }
}
