/*
 * Relays the tag formatter's initialized callback to the schedule list fragment, together with the
 * view captured when the listener was built.
 */
package com.allevan.android.goevent.goframework;

import android.view.View;

import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;

class TagFormatterInitListener implements AbstractScheduleTagFormatter.OnTagFormatterListener {

    final GOScheduleListFragment fragment;
    final View view;

    TagFormatterInitListener(GOScheduleListFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void onTagFormatterInitialized(ListTagFormatter formatter) {
        // The view is fixed at construction, so each listener serves only the view it was created
        // with.
        fragment.tagFormatterInitialized(formatter, view);
    }

}
