/*
 * Stacks a refresh icon and an indeterminate spinner, both centred in one frame, and shows exactly
 * one of them. setLoading swaps their visibility, and the constructor applies the initial flag
 * through the same method.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * A refresh action: the refresh icon, or a spinner while loading.
 */
public class LoaderActionView extends FrameLayout {

    private final ProgressBar progressBar;
    private final ImageView refreshIcon;

    public LoaderActionView(Context context, boolean loading) {
        super(context);
        refreshIcon = new ImageView(context);
        refreshIcon.setImageDrawable(GOImageManager.from(context).getDesignAutocoloredDrawable("gd_action_bar_refresh"));
        addView(refreshIcon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setLoading(loading);
    }

    /**
     * GONE rather than INVISIBLE, so the frame measures only the child that is showing.
     */
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? VISIBLE : GONE);
        refreshIcon.setVisibility(loading ? GONE : VISIBLE);
    }
}
