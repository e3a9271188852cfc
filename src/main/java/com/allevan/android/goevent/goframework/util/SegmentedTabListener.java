/*
 * Drives a segmented tab bar from a Bundle of parallel arrays: tab names, fragment classes and
 * per-tab bundles, all indexed by tab position. createSegments adds one segment per name and marks
 * the segment at selectedIndex. Picking a different segment builds a new argument bundle that
 * carries the full arrays, the chosen position and a tab-enabled flag. It then asks the hosting
 * GOBaseActivity to swap in that tab's fragment class, so the new fragment can rebuild the same
 * tabs with its own position selected.
 */
package com.allevan.android.goevent.goframework.util;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.gcframework.widget.segmented.GCSegmentedView;
import com.allevan.android.goevent.goframework.GOBaseActivity;

final class SegmentedTabListener implements GCSegmentedView.OnSegmentSelectedListener {

    final Bundle args;
    /**
     * Position of the tab this listener's fragment shows. Picking that segment again does nothing.
     */
    final int selectedIndex;
    final FragmentActivity activity;

    SegmentedTabListener(Bundle args, int selectedIndex, FragmentActivity activity) {
        this.args = args;
        this.selectedIndex = selectedIndex;
        this.activity = activity;
    }

    @Override
    public void createSegments(GCSegmentedView segmentedView) {
        String[] names = args.getStringArray("com.allevan.android.goevent.goframework.util.TAB_NAMES");

        if (names != null) {
            int i = 0;
            for (String name : names) {
                // The loop counter becomes the segment position, and that position later indexes
                // the classes and bundles arrays. For example, names {"A","B"} with selectedIndex
                // 1 adds items 0 and 1 and selects "B".
                segmentedView.addItem(name, i, name).setSelected(i == selectedIndex);
                i++;
            }
        }
    }

    @Override
    public void onSegmentSelected(View selectedView, int currentPos) {
        //Replace the content fragment.
        if (selectedIndex != currentPos) {
            // currentPos is used directly as an index into the classes array and, when present,
            // the parcels array, so they must line up with the names array.
            Object[] classes = (Object[]) args.getSerializable("com.allevan.android.goevent.goframework.util.TAB_CLASSES");
            Parcelable[] parcels = args.getParcelableArray("com.allevan.android.goevent.goframework.util.TAB_BUNDLES");
            String[] names = args.getStringArray("com.allevan.android.goevent.goframework.util.TAB_NAMES");

            Bundle bundle = new Bundle();

            bundle.putBoolean("com.allevan.android.goevent.activity.fragment.TAB_ENABLED", true);
            bundle.putInt("com.allevan.android.goevent.activity.fragment.CURRENT_ID", currentPos);
            bundle.putStringArray("com.allevan.android.goevent.goframework.util.TAB_NAMES", names);
            bundle.putSerializable("com.allevan.android.goevent.goframework.util.TAB_CLASSES", classes);
            bundle.putParcelableArray("com.allevan.android.goevent.goframework.util.TAB_BUNDLES", parcels);

            //add the specific parcelable value for the current tab
            if (parcels != null && parcels[currentPos] != null) {
                // putAll runs after the shared keys are written, so a per-tab bundle holding the
                // same key, such as CURRENT_ID, overwrites the value set above.
                bundle.putAll((Bundle) parcels[currentPos]);
            }

            ((GOBaseActivity) activity).replaceFragment(
                    (Class) classes[currentPos],
                    bundle
            );
        }
    }
}
