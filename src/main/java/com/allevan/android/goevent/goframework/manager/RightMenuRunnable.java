/*
 * Runnable that opens the right menu of the main mobile activity it holds, so the call can be
 * posted or scheduled.
 */
package com.allevan.android.goevent.goframework.manager;

import com.allevan.android.goevent.root.mobile.MainMobileActivity;

final class RightMenuRunnable implements Runnable {
	final MainMobileActivity activity;

	RightMenuRunnable(MainMobileActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.showRightMenu();
	}
}
