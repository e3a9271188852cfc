/*
 * Clears the share activity's shareDialog field when that dialog is dismissed, so the activity
 * stops holding the closed dialog.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.content.DialogInterface;

/**
 * Handles share dialog dismissal
 */
class ShareDismissListener implements DialogInterface.OnDismissListener
{

	ShareDismissListener(PhotoFrameShareActivity photoFrameShareActivity)
	{
		this.activity = photoFrameShareActivity;
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		activity.shareDialog = null;
	}

	final PhotoFrameShareActivity activity;
}
