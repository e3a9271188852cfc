/*
 * Broadcast receiver that compares the class of the activity's current fragment with the classes
 * listed in MainMobileActivity.playerExcludedFragments.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ActiveFragmentCheckReceiver extends BroadcastReceiver
{
	final MainMobileActivity	activity;

	ActiveFragmentCheckReceiver( MainMobileActivity mainMobileActivity )
	{
		this.activity = mainMobileActivity;
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		// The empty branch ends the call when there is no fragment reference or when its referent
		// has been cleared.
		if( this.activity.currentFragmentRef == null || this.activity.currentFragmentRef.get() == null );
		else
		{
			Class fragmentClass = this.activity.currentFragmentRef.get().getClass();
			Class excludedClasses[] = MainMobileActivity.playerExcludedFragments;
			int count = excludedClasses.length;
			int index = 0;
			// The scan compares exact classes, so a subclass of a listed class does not match; the
			// loop ends by return once every entry has been checked, or by break on a match.
			do
			{
				if( index >= count )
					return;
				Class excludedClass = excludedClasses[index];
				if( fragmentClass == excludedClass )
					break;
				index++;
			} while( true );
		}
	}
}
