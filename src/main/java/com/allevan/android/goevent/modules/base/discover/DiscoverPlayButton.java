package com.allevan.android.goevent.modules.base.discover;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * The play button of a discover cell. Stopped shows "play", playing shows "pause" (or "stop" when
 * the player cannot pause), loading shows a spinner.
 */
public class DiscoverPlayButton extends FrameLayout {

    private final ImageView icon;
    private final ProgressBar progress;

    public DiscoverPlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        icon = new ImageView(context);
        addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        addView(progress, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setStopped();
    }

    /**
     * @param paused true when the player handles pause: the button then offers "pause", else "stop"
     */
    public void setPlaying(boolean paused) {
        show(paused ? "discover_featureditem_button_pause" : "discover_featureditem_button_stop");
    }

    public void setLoading() {
        icon.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
    }

    public void setStopped() {
        show("discover_featureditem_button_play");
    }

    private void show(String design) {
        icon.setImageDrawable(GOImageManager.from(getContext()).getDesignDrawable(design));
        icon.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }
}
