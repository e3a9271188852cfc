/*
 * On broadcast, has each right-menu pager page refresh its content after an over-the-air update.
 */
package com.allevan.android.goevent.root.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class OtaRefreshReceiver extends BroadcastReceiver {

	final RightMenuFragment fragment;

	OtaRefreshReceiver(RightMenuFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		for (int i = 0; i < fragment.pagerAdapter.getCount(); i++) {
			// Each page is cast to GORightMenuSubFragment, so every fragment the adapter holds
			// must be that type.
			GORightMenuSubFragment subFragment = (GORightMenuSubFragment) fragment.pagerAdapter
					.getFragment(i);
			// Pages the adapter has not created yet come back null and are skipped.
			if (subFragment != null) {
				subFragment.refreshAfterOTA();
			}
		}
	}

}
