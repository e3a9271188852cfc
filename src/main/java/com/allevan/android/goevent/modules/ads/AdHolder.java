package com.allevan.android.goevent.modules.ads;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

/**
 * The views of a banner ad cell (R.layout.banner_ad): the banner image, the frame drawing the
 * pressed state over it, and the separator line above it.
 */
public class AdHolder {

    private final FrameLayout foreground;
    private final ImageView bannerSpace;
    private final View separator;

    public AdHolder(View cell) {
        foreground = (FrameLayout) cell.findViewById(R.id.banner_ad_foreground);
        bannerSpace = (ImageView) cell.findViewById(R.id.banner_ad_image);
        separator = cell.findViewById(R.id.banner_ad_separator);
        separator.setBackgroundColor(GOColorManager.from(cell.getContext()).getColor("list_cell_separator"));
    }

    public FrameLayout getForeground() {
        return foreground;
    }

    public ImageView getBannerSpace() {
        return bannerSpace;
    }

    public void setCellSeparatorVisible(boolean visible) {
        separator.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
