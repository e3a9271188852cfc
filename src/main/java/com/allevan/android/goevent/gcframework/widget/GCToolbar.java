package com.allevan.android.goevent.gcframework.widget;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * A bar of icon buttons over a screen's content, built like GCSegmentedView: the listener adds
 * the items when the bar is injected and hears their taps.
 */
public class GCToolbar extends LinearLayout implements View.OnClickListener {

    private static final String LOG_TAG = "GCToolbar";

    public interface OnToolbarItemSelectedListener {

        void createToolbarOptions(GCToolbar toolbar);

        void onToolbarItemSelected(View item, int id);
    }

    private final OnToolbarItemSelectedListener listener;

    public GCToolbar(Activity activity, OnToolbarItemSelectedListener listener) {
        super(activity);
        this.listener = listener;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        setBackgroundColor(GOColorManager.from(activity).getColor("toolbar_background"));
    }

    /**
     * Adds an icon button (design image) with the given id, which onToolbarItemSelected receives.
     */
    public View addItem(String design, int id, String a11yContentDescription) {
        ImageView item = new ImageView(getContext());
        item.setImageDrawable(GOImageManager.from(getContext()).getDesignAutocoloredDrawable(design));
        item.setScaleType(ImageView.ScaleType.CENTER);
        item.setContentDescription(a11yContentDescription);
        item.setId(id);
        item.setOnClickListener(this);
        int size = getResources().getDimensionPixelSize(R.dimen.gc_toolbar_height);
        addView(item, new LinearLayout.LayoutParams(size, size));
        return item;
    }

    @Override
    public void onClick(View v) {
        listener.onToolbarItemSelected(v, v.getId());
    }

    /**
     * Lets the listener fill the bar, then puts it at the top of container (a FrameLayout, whose
     * children move down by its height, or a LinearLayout). A bar without items is not added.
     */
    public void inject(View container) {
        if (!(container instanceof FrameLayout) && !(container instanceof LinearLayout)) {
            Log.e(LOG_TAG, "Unable to add toolbar, wrong type of layout. Should be a LinearLayout or a FrameLayout.");
            return;
        }
        listener.createToolbarOptions(this);
        if (getChildCount() == 0) {
            return;
        }
        int height = getResources().getDimensionPixelSize(R.dimen.gc_toolbar_height);
        if (container instanceof FrameLayout) {
            FrameLayout frame = (FrameLayout) container;
            for (int i = 0; i < frame.getChildCount(); i++) {
                ((FrameLayout.LayoutParams) frame.getChildAt(i).getLayoutParams()).topMargin = height;
            }
            frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        } else {
            ((LinearLayout) container).addView(this, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        }
    }

    /**
     * Removes the bar from container (when it is there) and gives a FrameLayout's children their
     * place back.
     */
    public void uninjectFrom(ViewGroup container) {
        if (container == null || getParent() != container) {
            return;
        }
        container.removeView(this);
        if (container instanceof FrameLayout) {
            for (int i = 0; i < container.getChildCount(); i++) {
                ((FrameLayout.LayoutParams) container.getChildAt(i).getLayoutParams()).topMargin = 0;
            }
        }
    }

    /**
     * The bar is hidden (GONE) when none of its items is VISIBLE.
     */
    public void updateVisibility() {
        boolean hasVisibleChild = false;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
                hasVisibleChild = true;
            }
        }
        setVisibility(hasVisibleChild ? View.VISIBLE : View.GONE);
    }
}
