/*
 * Runnable wrapper that redraws the favorites fragment through its updateView when it is run.
 */
package com.allevan.android.goevent.root.mobile;

class FavoritesUpdateRunnable implements Runnable
{
	final GOFavoritesFragment	fragment;

	FavoritesUpdateRunnable( GOFavoritesFragment goFavoritesFragment )
	{
		this.fragment = goFavoritesFragment;
	}

	@Override
	public void run()
	{
		this.fragment.updateView();
	}
}
