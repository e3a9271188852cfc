/*
 * Shows the frame holding the discover ad banner only once an ad has loaded, and hides it with
 * GONE when loading fails, so an empty frame takes no room in the list.
 */
package com.allevan.android.goevent.modules.base.discover;

import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;

class AdBannerListener extends AdListener {
	final DiscoverFragment fragment;
	final FrameLayout layout;

	AdBannerListener(DiscoverFragment fragment, FrameLayout layout) {
		this.fragment = fragment;
		this.layout = layout;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		super.onAdFailedToLoad(errorCode);

		layout.setVisibility(View.GONE);
	}

	@Override
	public void onAdLoaded() {
		super.onAdLoaded();

		layout.setVisibility(View.VISIBLE);
	}
}
