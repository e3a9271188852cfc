/*
 * Waits for the list's item animator to report that all its animations are finished, then scrolls
 * the fragment's list to the stored position; a null position leaves the scroll where it is.
 */
package com.allevan.android.goevent.modules.base.discover;

import androidx.recyclerview.widget.RecyclerView;

class AnimationFinishedScroller implements RecyclerView.ItemAnimator.ItemAnimatorFinishedListener {
	final DiscoverFragment fragment;
	final Integer scrollPosition;

	AnimationFinishedScroller(DiscoverFragment fragment, Integer scrollPosition) {
		this.fragment = fragment;
		this.scrollPosition = scrollPosition;
	}

	@Override
	public void onAnimationsFinished() {
		if (scrollPosition != null) {
			fragment.recyclerView.scrollToPosition(scrollPosition);
		}
	}
}
