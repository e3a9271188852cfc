/*
 * Runnable that closes a popup window; the isShowing check makes a run after the popup has already
 * closed do nothing.
 */
package com.allevan.android.goevent.root.mobile;

import android.widget.PopupWindow;

class DismissPopupRunnable implements Runnable
{
	final MainMobileActivity	activity;
	final PopupWindow	popup;

	DismissPopupRunnable( MainMobileActivity mainMobileActivity, PopupWindow alertPopup )
	{
		this.activity = mainMobileActivity;
		this.popup = alertPopup;
	}

	@Override
	public void run()
	{
		if( this.popup.isShowing() )
			this.popup.dismiss();
	}
}
