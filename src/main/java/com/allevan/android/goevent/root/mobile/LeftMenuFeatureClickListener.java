/*
 * Click listener that passes the clicked view's tag, which must be a String or null, to the left
 * menu's feature listener.
 */
package com.allevan.android.goevent.root.mobile;

import android.view.View;

class LeftMenuFeatureClickListener implements View.OnClickListener
{
	final LeftMenuFragment	fragment;

	LeftMenuFeatureClickListener( LeftMenuFragment leftMenuFragment )
	{
		this.fragment = leftMenuFragment;
	}

	@Override
	public void onClick( View view )
	{
		this.fragment.featureListener.onLeftMenuFeatureSelected( (String) view.getTag() );
	}
}
