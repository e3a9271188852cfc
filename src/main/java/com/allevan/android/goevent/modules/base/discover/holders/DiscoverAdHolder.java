package com.allevan.android.goevent.modules.base.discover.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.modules.ads.AdHolder;

/**
 * The ad banner of the grid (R.layout.banner_ad, the same cell as the lists' ad rows), without
 * its separator.
 */
public class DiscoverAdHolder extends RecyclerView.ViewHolder {

    private final AdHolder adHolder;

    public DiscoverAdHolder(View view) {
        super(view);
        adHolder = new AdHolder(view);
        adHolder.setCellSeparatorVisible(false);
    }

    public ImageView getBannerSpace() {
        return adHolder.getBannerSpace();
    }

    public FrameLayout getForeground() {
        return adHolder.getForeground();
    }
}
