/*
 * A horizontal bar of equal-width text segments that reports clicks to one
 * OnSegmentSelectedListener. The listener fills the bar when inject is called, through
 * createSegments. The bar is attached to a FrameLayout or LinearLayout only if that call added at
 * least one item. In a FrameLayout the existing children get a top margin equal to the bar height
 * so they sit below it, and uninjectFrom removes the bar and sets those margins back to zero. A
 * listener must be set before inject, because both attach methods call it without a null check.
 */
package com.allevan.android.goevent.gcframework.widget.segmented;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.goframework.manager.GOColorManager;

public class GCSegmentedView extends LinearLayout implements View.OnClickListener {

	public static final String LOG_TAG = "GCSegmentedView";

	private OnSegmentSelectedListener listener;


	public interface OnSegmentSelectedListener {

		void createSegments(GCSegmentedView container);
		void onSegmentSelected(View v, final int id);
	}


	public GCSegmentedView(Context context) {
		this(context, null);
	}

	public GCSegmentedView(Context context, OnSegmentSelectedListener listener) {
		super(context);
		this.listener = listener;
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.filterbar_height)));
		setBackgroundColor(GOColorManager.from(getContext()).getColor("barcontainer_background"));
	}

	public GCSegmentedViewItem addItem(String text, int id, String a11yContentDescription) {
		return addItem(text, id, a11yContentDescription, 0);
	}

	/**
	 * The id given here becomes the view id, so it is what onSegmentSelected receives and what
	 * removeItemById looks up. The text is upper-cased. The layout uses width 0 with weight 1, so
	 * all items split the bar equally: with three items, each gets a third of the width.
	 */
	public GCSegmentedViewItem addItem(String text, int id, String a11yContentDescription, int padding){
		GCSegmentedViewItem item = new GCSegmentedViewItem(getContext());
		item.setText(text.toUpperCase());
		item.setTextColor(GOColorManager.from(getContext()).getColorStateList("barcontainer_text"));
		item.setContentDescription(a11yContentDescription);
		item.setId(id);
		item.setOnClickListener(this);
		item.setPadding(0, padding, 0, padding);
		item.setGravity(Gravity.CENTER);
		item.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_small_alt));

		// set the layout
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		lp.gravity = Gravity.CENTER;

		// add to parent
		addView(item, lp);
		return item;
	}

	public void clearItems() {
		removeAllViews();
	}

	public void removeItemById(int id) {
		removeView(findViewById(id));
	}

	public void removeItem(View view) {
		removeView(view);
	}

	/**
	 * Tells the listener about a selection made from code. It passes a null view, so the listener
	 * must accept v == null. No item's look is changed here.
	 */
	public void selectSegment(int id) {
		if (listener != null) {
			listener.onSegmentSelected(null, id);
		}
	}

	/**
	 * Every item registers this as its click listener, so one method serves all segments and tells
	 * them apart by view id.
	 */
	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onSegmentSelected(v, v.getId());
		}
	}

	public void setOnItemSelectedListener(OnSegmentSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Any container that is neither a FrameLayout nor a LinearLayout only gets the error logged,
	 * and the bar is never added.
	 */
	public void inject(View container) {
		if (container instanceof FrameLayout) {
			attachToFrameLayout((FrameLayout) container);
		} else if (container instanceof LinearLayout) {
			attachToLinearLayout((LinearLayout) container);
		} else {
			Log.e(LOG_TAG, "Unable to add tabbar, wrong type of layout. Should be a LinearLayout or a FrameLayout.");
		}
	}

	private void attachToFrameLayout(FrameLayout container) {
		listener.createSegments(this);
		// If createSegments added no items, nothing is attached and the container's children keep
		// their margins.
		if (getChildCount() > 0) {
			int height = getContext().getResources().getDimensionPixelSize(R.dimen.filterbar_height);
			// Adjust the other items
			for (int i = 0, childCount = container.getChildCount(); i < childCount; ++i) {
				// Assumes every child of the container has FrameLayout.LayoutParams. The loop runs
				// before the bar is added, so the bar's own margin stays at zero.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getChildAt(i).getLayoutParams();
				lp.topMargin = height;
			}

			// Gravity TOP with the same height as the margins places the bar exactly in the space
			// freed above the other children.
			container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
		}
	}

	private void attachToLinearLayout(LinearLayout container) {
		listener.createSegments(this);
		if (getChildCount() > 0) {
			int height = getContext().getResources().getDimensionPixelSize(R.dimen.filterbar_height);
			// Index 0 puts the bar before all existing children, which is the top in a vertical
			// layout.
			container.addView(this, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		}
	}

	/**
	 * For a FrameLayout, every remaining child's topMargin is set to 0. This also clears any
	 * margin a child had before injection.
	 */
	public void uninjectFrom(ViewGroup container) {
		container.removeView(this);
		if (!(container instanceof FrameLayout)) {
			return;
		}
		for (int i = 0, childCount = container.getChildCount(); i < childCount; ++i) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) container.getChildAt(i).getLayoutParams();
			lp.topMargin = 0;
		}
	}

	/**
	 * Hides the bar with GONE, so it takes no space, when no segment is VISIBLE. This includes a
	 * bar with no items at all.
	 */
	public void updateVisibility() {
		boolean hasVisibleChild = false;
		for (int i = 0; i  < getChildCount(); ++i) {
			if (getChildAt(i).getVisibility() == View.VISIBLE) {
				hasVisibleChild = true;
			}
		}

		setVisibility(hasVisibleChild ? View.VISIBLE : View.GONE);
	}
}
