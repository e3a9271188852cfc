/*
 * Holds the festival header cell, which reuses the day header's layout but hides its text so the
 * image alone fills the cell.
 */
package com.allevan.android.goevent.modules.base.discover.holders;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.R;

/**
 * The festival header (R.layout.discover_header): only its image shows, under a foreground that
 * draws the pressed state.
 */
public class DiscoverFestivalHeaderHolder extends RecyclerView.ViewHolder {

    private final ImageView image;
    private final FrameLayout foreground;

    public DiscoverFestivalHeaderHolder(View view, Context context) {
        super(view);
        image = (ImageView) view.findViewById(R.id.discover_header_image);
        // Adjusting view bounds lets the image view resize to keep the drawable's aspect ratio, so
        // the header's height can follow the picture rather than a fixed size.
        image.setAdjustViewBounds(true);
        foreground = (FrameLayout) view.findViewById(R.id.discover_header_foreground);
        // Hidden once here, when the holder is made, since the text has no use in this header.
        view.findViewById(R.id.discover_header_text).setVisibility(View.GONE);
    }

    public ImageView getImage() {
        return image;
    }

    public FrameLayout getForeground() {
        return foreground;
    }
}
