/*
 * Replaces the contents of the notifications list with a new batch of items and redraws the
 * fragment.
 */
package com.allevan.android.goevent.root.mobile;

import android.widget.ArrayAdapter;

import java.util.ArrayList;

final class NotificationsUpdateRunnable implements Runnable
{
	final GONotificationsListFragment fragment;
	final ArrayList items;

	NotificationsUpdateRunnable(GONotificationsListFragment fragment, ArrayList items)
	{
		this.fragment = fragment;
		this.items = items;
	}

	@Override
	public final void run()
	{
		// An empty batch leaves the current list and view untouched instead of clearing them.
		if(!items.isEmpty())
		{
			// The adapter is read and null-checked before clear and again before addAll;
			// updateView runs in either case.
			ArrayAdapter adapter = fragment.adapter;
			if(adapter != null)
				adapter.clear();
			ArrayAdapter refreshedAdapter = fragment.adapter;
			if(refreshedAdapter != null)
				refreshedAdapter.addAll(items);
			fragment.updateView();
		}
	}
}
