/*
 * Mutable holder for the three views a player shows: a title text view, a subtitle text view and
 * an artwork image view. Each one is set and read through its own accessor and may stay null, so
 * callers must check what they get back.
 */
package com.allevan.android.goevent.modules.base.audio.player.full;

import android.widget.ImageView;
import android.widget.TextView;

import org.jetbrains.annotations.Nullable;

final class PlayerViewHolder {

    @Nullable
    private TextView titleView;

    @Nullable
    private TextView subtitleView;

    @Nullable
    private ImageView artworkView;

    /**
     * All three views start null until their setters are called.
     */
    public PlayerViewHolder() {}

    @Nullable
    public final TextView getTitleView() {
        return titleView;
    }

    @Nullable
    public final TextView getSubtitleView() {
        return subtitleView;
    }

    @Nullable
    public final ImageView getArtworkView() {
        return artworkView;
    }

    public final void setTitleView(@Nullable TextView view) {
        titleView = view;
    }

    public final void setSubtitleView(@Nullable TextView view) {
        subtitleView = view;
    }

    public final void setArtworkView(@Nullable ImageView view) {
        artworkView = view;
    }

}
