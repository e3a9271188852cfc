/*
 * Runnable wrapper that calls the favorites fragment's refresh when it is run.
 */
package com.allevan.android.goevent.root.mobile;

class FavoritesRefreshRunnable implements Runnable
{
	final GOFavoritesFragment	fragment;

	FavoritesRefreshRunnable( GOFavoritesFragment goFavoritesFragment )
	{
		this.fragment = goFavoritesFragment;
	}

	@Override
	public void run()
	{
		this.fragment.refresh();
	}
}
