package com.allevan.android.goevent.root.mobile;

import android.util.Log;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.util.GOIntentHelper;
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper;

/**
 * A plain click listener; unlike the right menu one, it does not extend GCSingleClickListener.
 */
class LeftMenuSponsorClickListener implements View.OnClickListener
{
	final LeftMenuFragment fragment;

	LeftMenuSponsorClickListener( LeftMenuFragment leftMenuFragment )
	{
		this.fragment = leftMenuFragment;
	}

	@Override
	public void onClick( View view )
	{
		// The link text is read on each click, so it follows text updates.
		String sponsorLink = GOTextManager.from(fragment.getContext()).getString(100401);
		// Any failure while opening the link is logged and swallowed. In that case the metric
		// event is not sent.
		try
		{
			if ( sponsorLink.startsWith("internal://")) {
				// An internal link that is not available opens nothing, yet the metric below is
				// still sent.
				if (GOInternalUrlHelper.isAvailable(fragment.getContext(), sponsorLink))
					fragment.getActivity().startActivity( GOInternalUrlHelper.getIntent(fragment.getContext(), sponsorLink));
			} else {
				fragment.getActivity().startActivity( GOIntentHelper.getUrlIntent( fragment.getContext(), sponsorLink ) );
			}
			// Uses the clicked view's context, not the fragment's.
			GOMetricsManager.from(view.getContext()).sendEvent("sponsor_left_menu", "clic", null, null);
		} catch( Exception exception )
		{
			Log.e( LeftMenuFragment.class.getSimpleName(), "Error opening sponsor link", exception );
		}
	}
}
