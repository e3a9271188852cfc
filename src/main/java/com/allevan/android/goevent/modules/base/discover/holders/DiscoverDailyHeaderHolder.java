/*
 * Holds a day header cell, which uses the same header layout as the festival header but shows only
 * its text.
 */
package com.allevan.android.goevent.modules.base.discover.holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.R;

/**
 * A day header (R.layout.discover_header): only its text shows.
 */
public class DiscoverDailyHeaderHolder extends RecyclerView.ViewHolder {

    private final TextView text;

    public DiscoverDailyHeaderHolder(View view) {
        super(view);
        text = (TextView) view.findViewById(R.id.discover_header_text);
        // The image is hidden once, when the holder is made, not on each bind.
        view.findViewById(R.id.discover_header_image).setVisibility(View.GONE);
    }

    public TextView getText() {
        return text;
    }
}
