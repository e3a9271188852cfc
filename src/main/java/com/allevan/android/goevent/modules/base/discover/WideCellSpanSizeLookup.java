/*
 * Tells the grid how many columns each item spans: headers and ads always fill a row, and plain
 * and headliner cells fill it only when the fragment asks for wide cells, otherwise taking one
 * column. Any other view type gets 0.
 */
package com.allevan.android.goevent.modules.base.discover;

import androidx.recyclerview.widget.GridLayoutManager;

class WideCellSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
	final DiscoverFragment fragment;

	WideCellSpanSizeLookup(DiscoverFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getSpanSize(int position) {
		switch (fragment.adapter.getItemViewType(position)) {
			case DiscoverAdapter.CELL_TYPE:
				return fragment.useWideCell() ? DiscoverFragment.spanCount : 1;
			case DiscoverAdapter.HEADLINER_CELL_TYPE:
				return fragment.useWideHeadlinerCell() ? DiscoverFragment.spanCount : 1;
			case DiscoverAdapter.DAILY_HEADER_TYPE:
			case DiscoverAdapter.FESTIVAL_HEADER_TYPE:
			case DiscoverAdapter.AD_TYPE:
				return DiscoverFragment.spanCount;
			default:
				return 0;
		}
	}
}
