/*
 * Asks Facebook for the signed-in user's profile whenever the current access token changes to a
 * non-null token, and hands the answer to the owning RightMenuFragment as the request callback.
 */
package com.allevan.android.goevent.root.mobile;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.internal.Utility;

class AccessTokenChangeTracker extends AccessTokenTracker {

	final RightMenuFragment fragment;

	AccessTokenChangeTracker(RightMenuFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	protected void onCurrentAccessTokenChanged(
			AccessToken oldAccessToken, AccessToken currentAccessToken) {

		// A null token means the user logged out, so there is nothing to fetch.
		if (currentAccessToken != null) {
			Utility.getGraphMeRequestWithCacheAsync(
					currentAccessToken.getToken(), fragment);
		}
	}

}
