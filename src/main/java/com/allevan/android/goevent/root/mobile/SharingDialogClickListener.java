/*
 * Click listener that asks the favorites fragment's sharing provider for a dialog tied to the host
 * activity and shows it; each click builds a new dialog.
 */
package com.allevan.android.goevent.root.mobile;

import android.view.View;

class SharingDialogClickListener implements View.OnClickListener
{
	final GOFavoritesFragment fragment;

	SharingDialogClickListener( GOFavoritesFragment goFavoritesFragment )
	{
		this.fragment = goFavoritesFragment;
	}

	@Override
	public void onClick( View view )
	{
		this.fragment.getSharingProvider().createDialog( this.fragment.getActivity() ).show();
	}
}
