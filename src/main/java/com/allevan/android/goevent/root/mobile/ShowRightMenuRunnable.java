/*
 * Opens the activity's right menu on the favorites tab and starts the fade-in of the favorites
 * list; it does nothing until the activity has a right menu fragment.
 */
package com.allevan.android.goevent.root.mobile;

class ShowRightMenuRunnable implements Runnable
{
	final MainMobileActivity	activity;

	ShowRightMenuRunnable( MainMobileActivity mainMobileActivity )
	{
		this.activity = mainMobileActivity;
	}

	@Override
	public void run()
	{
		if( this.activity.rightMenuFragment != null )
		{
			this.activity.showRightMenu();
			this.activity.rightMenuFragment.setActiveFragment( RightMenuFragment.RightMenuPagerAdapter.FAVORITES_TAB );
			this.activity.rightMenuFragment.onFirstComplexFavoriteAdded();
		}
	}
}
