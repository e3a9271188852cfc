/*
 * Click listener that starts Facebook login through the favorites fragment's parent, which must be
 * a RightMenuFragment for the cast to succeed; with no parent fragment the click is ignored.
 */
package com.allevan.android.goevent.root.mobile;

import android.view.View;

import androidx.fragment.app.Fragment;

class FacebookLoginRedirectListener implements View.OnClickListener
{
	final GOFavoritesFragment favoritesFragment;

	FacebookLoginRedirectListener( GOFavoritesFragment goFavoritesFragment )
	{
		this.favoritesFragment = goFavoritesFragment;
	}

	@Override
	public void onClick( View view )
	{
		Fragment fragment = this.favoritesFragment.getParentFragment();
		if( fragment != null )
			( (RightMenuFragment) fragment ).loginFacebook();
	}
}
