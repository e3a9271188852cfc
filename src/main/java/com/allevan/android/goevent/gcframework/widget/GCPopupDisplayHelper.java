package com.allevan.android.goevent.gcframework.widget;

import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * Keeps the popups of a screen by id in one frame, at most one of them shown.
 */
public class GCPopupDisplayHelper {

    private final ViewGroup frame;
    private final SparseArray<GCPopup> popups = new SparseArray<>();

    public GCPopupDisplayHelper(ViewGroup frame) {
        this.frame = frame;
    }

    /**
     * The popup added under id, or null.
     */
    public GCPopup getPopup(int id) {
        return popups.get(id);
    }

    /**
     * Adds the popup (hidden) to the frame under id.
     */
    public void addPopup(GCPopup popup, int id) {
        popup.setId(id);
        popups.put(id, popup);
        frame.addView(popup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Hides the popup id when it is shown; otherwise hides the shown one and shows popup id with
     * its arrow at anchorX. An id without popup does nothing.
     */
    public void togglePopup(int id, int anchorX) {
        GCPopup popup = popups.get(id);
        if (popup == null) {
            return;
        }
        if (popup.isShowing()) {
            popup.hide(true);
        } else {
            hideVisiblePopup();
            popup.show(anchorX);
        }
    }

    public void hideVisiblePopup() {
        for (int i = 0; i < popups.size(); i++) {
            popups.valueAt(i).hide(true);
        }
    }

    public boolean isPopupVisible(int id) {
        GCPopup popup = popups.get(id);
        return popup != null && popup.isShowing();
    }
}
