/*
 * Reports ad load results to the schedule list fragment. A failure clears its mAdIsReceived flag;
 * a success sets the flag and then asks the fragment to refresh.
 */
package com.allevan.android.goevent.goframework;

import com.google.android.gms.ads.AdListener;

class AdLoadListener extends AdListener {

    final GOScheduleListFragment fragment;

    AdLoadListener(GOScheduleListFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onAdFailedToLoad(int error) {
        super.onAdFailedToLoad(error);
        fragment.mAdIsReceived = false;
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        // The flag is set before the refresh call, so the refresh already sees the ad as received.
        fragment.mAdIsReceived = true;
        fragment.refreshAfterAdIsReceived();
    }

}
