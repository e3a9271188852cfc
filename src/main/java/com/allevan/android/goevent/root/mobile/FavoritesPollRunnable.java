/*
 * Self-rescheduling poll that reloads favorites data on the fragment's handler every
 * REFRESH_INTERVAL until pollingStopped is set.
 */
package com.allevan.android.goevent.root.mobile;

class FavoritesPollRunnable implements Runnable
{
	final GOFavoritesFragment	fragment;

	FavoritesPollRunnable( GOFavoritesFragment goFavoritesFragment )
	{
		this.fragment = goFavoritesFragment;
	}

	@Override
	public void run()
	{
		// Drops any queued copy of itself first, so only one run stays scheduled.
		this.fragment.handler.removeCallbacks( this );
		this.fragment.onLoaderDataChanged();
		if( !this.fragment.pollingStopped )
			this.fragment.handler.postDelayed( this, GOFavoritesFragment.REFRESH_INTERVAL );
	}
}
