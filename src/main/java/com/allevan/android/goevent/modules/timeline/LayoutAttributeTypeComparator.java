/*
 * Orders layout attributes by where their type sits in TimelineAdapter.layoutTypeOrder, putting
 * types with a larger index first.
 */
package com.allevan.android.goevent.modules.timeline;

import java.util.Comparator;

class LayoutAttributeTypeComparator implements Comparator<AdapterLayoutProvider.LayoutAttribute> {

    final TimelineAdapter adapter;

    LayoutAttributeTypeComparator(TimelineAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(AdapterLayoutProvider.LayoutAttribute attr1, AdapterLayoutProvider
            .LayoutAttribute attr2) {

        // For two listed types this equals index2 - index1; for example, indices 1 and 3 give 2,
        // so attr1 sorts after attr2.
        return (Integer.MAX_VALUE - TimelineAdapter.layoutTypeOrder.indexOf(attr1.getType())) - (Integer.MAX_VALUE - TimelineAdapter.layoutTypeOrder.indexOf(attr2.getType()));
    }
}
