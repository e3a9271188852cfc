/*
 * Holds the views of one discover grid cell, looked up by id once in the constructor so that each
 * later bind can reach them through the getters without searching the view tree again.
 */
package com.allevan.android.goevent.modules.base.discover.holders;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.modules.base.discover.DiscoverPlayButton;

/**
 * A discover cell (R.layout.discover_cell): picture, the info overlay with title and subtitle, the
 * tag colour bar, the on-air tag, the play button and the pressed-state foreground.
 */
public class DiscoverCellHolder extends RecyclerView.ViewHolder {

    private final ImageView image;
    private final ImageView overlay;
    private final ImageView onAirOverlay;
    private final TextView title;
    private final TextView subtitle;
    private final View tag;
    private final DiscoverPlayButton playerButton;
    private final FrameLayout foreground;

    /**
     * Each cast assumes the view with that id in the cell layout has the cast class; a view of
     * another class throws ClassCastException here, and an id missing from the layout leaves the
     * field null, which its getter then returns.
     */
    public DiscoverCellHolder(View view) {
        super(view);
        image = (ImageView) view.findViewById(R.id.discover_cell_image);
        overlay = (ImageView) view.findViewById(R.id.discover_cell_overlay);
        onAirOverlay = (ImageView) view.findViewById(R.id.discover_cell_on_air);
        title = (TextView) view.findViewById(R.id.discover_cell_title);
        subtitle = (TextView) view.findViewById(R.id.discover_cell_subtitle);
        tag = view.findViewById(R.id.discover_cell_tag);
        // The play button is the custom DiscoverPlayButton view, so the layout must declare that
        // class under this id for the cast to hold.
        playerButton = (DiscoverPlayButton) view.findViewById(R.id.discover_cell_player_button);
        foreground = (FrameLayout) view.findViewById(R.id.discover_cell_foreground);
    }

    public ImageView getImage() {
        return image;
    }

    public ImageView getOverlay() {
        return overlay;
    }

    public ImageView getOnAirOverlay() {
        return onAirOverlay;
    }

    public TextView getTitle() {
        return title;
    }

    public TextView getSubtitle() {
        return subtitle;
    }

    /**
     * Returns the tag colour bar view; it is a plain method of this holder, unrelated to
     * View.getTag on the item view, which gives the view's tag object instead.
     */
    public View getTag() {
        return tag;
    }

    public DiscoverPlayButton getPlayerButton() {
        return playerButton;
    }

    public FrameLayout getForeground() {
        return foreground;
    }
}
