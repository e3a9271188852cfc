/*
 * Reapplies the favorite sharing setting through the account manager and then redraws the
 * favorites fragment.
 */
package com.allevan.android.goevent.root.mobile;

import com.allevan.android.goevent.goframework.manager.GOAccountManager;

class FavoriteSharingSyncRunnable implements Runnable
{
	final GOFavoritesFragment	fragment;

	FavoriteSharingSyncRunnable( GOFavoritesFragment goFavoritesFragment )
	{
		this.fragment = goFavoritesFragment;
	}

	@Override
	public void run()
	{
		// A pending request wins: pending true gives true even when the stored setting is false;
		// otherwise the stored setting is written back unchanged.
		boolean flag = this.fragment.pendingSharingEnable ? this.fragment.pendingSharingEnable : GOAccountManager.from( this.fragment.getContext() ).isFavoriteSharingEnabled();
		GOAccountManager.from( this.fragment.getContext() ).enableFavoriteSharing( flag, true );
		this.fragment.updateView();
		// Cleared last, so later runs fall back to the stored setting.
		this.fragment.pendingSharingEnable = false;
	}
}
