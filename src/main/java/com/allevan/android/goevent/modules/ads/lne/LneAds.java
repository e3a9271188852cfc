package com.allevan.android.goevent.modules.ads.lne;

import androidx.annotation.NonNull;

/**
 * A screen that can show one partner (DFP) banner: where it goes and which ad unit fills it.
 */
public interface LneAds {

    @NonNull
    String getAdUnit();

    boolean getAdIsActivated();

    /**
     * The list row the banner goes into.
     */
    int getAdRow();

    /**
     * Called once the banner has arrived, to show it.
     */
    void refreshAfterAdIsReceived();
}
