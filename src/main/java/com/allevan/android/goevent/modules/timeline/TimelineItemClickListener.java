/*
 * Click handler bound to one fixed adapter position, which forwards that position's item to the
 * adapter's item click listener, if one is set.
 */
package com.allevan.android.goevent.modules.timeline;

import android.view.View;

import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;

class TimelineItemClickListener implements View.OnClickListener {
	
	final TimelineAdapter adapter;
	final int position;
	
	TimelineItemClickListener(TimelineAdapter adapter, int position) {
		
		this.adapter = adapter;
		this.position = position;
	}
	
	@Override
	public void onClick(View view) {
		
		if (adapter.itemClickListener != null) {
			// The item is read at click time using the position captured when this listener was
			// built.
			GODatabaseHashMap item = adapter.items.get(position);
			adapter.itemClickListener.onItemClickListener(item);
		}
	}
}
