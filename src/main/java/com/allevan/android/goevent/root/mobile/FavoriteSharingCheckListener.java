/*
 * Handles a favorite sharing checkbox: turning sharing on without a Facebook connection defers the
 * request and starts login, while any other change is saved through the account manager at once.
 */
package com.allevan.android.goevent.root.mobile;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;

import java.util.Iterator;

class FavoriteSharingCheckListener implements CompoundButton.OnCheckedChangeListener
{
	final GOFavoritesFragment favoritesFragment;
	final RightMenuFragment rightMenuFragment;

	FavoriteSharingCheckListener( GOFavoritesFragment goFavoritesFragment, RightMenuFragment rightMenuFragment )
	{
		this.favoritesFragment = goFavoritesFragment;
		this.rightMenuFragment = rightMenuFragment;
	}

	@Override
	public void onCheckedChanged( CompoundButton compoundButton, boolean isChecked )
	{
		// Only checking a box while disconnected is deferred; unchecking while disconnected goes
		// to the else branch and saves false.
		if( !GOFacebook.from(favoritesFragment.getContext()).isConnected() && isChecked )
		{
			// The flag keeps the request so it can be applied after login, and every sharing box
			// is reset to unchecked until then.
			this.favoritesFragment.pendingSharingEnable = true;

			for (Iterator iterator = this.favoritesFragment.sharingCheckBoxes.iterator(); iterator.hasNext(); )
				((CheckBox)iterator.next()).setChecked( false );

			this.rightMenuFragment.loginFacebook();
		} else
			GOAccountManager.from( this.favoritesFragment.getContext() ).enableFavoriteSharing( isChecked, true );
	}
}
