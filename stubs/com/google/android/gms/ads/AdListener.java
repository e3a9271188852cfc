// Stand-in for Google Mobile Ads' AdListener (play-services-ads is not served): the stand-in
// PublisherAdView never fills an ad, so only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
