/*
 * Glide target that updates one photo page's views from the outcome of a bitmap load. A failure
 * switches the StatefulView to its error state with white title and subtitle and hides the image
 * view, while a success shows the content state and sets the bitmap. Both paths then ask the
 * activity to rebuild its options menu for the new state.
 */
package com.allevan.android.goevent.modules.photos;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.allevan.android.goevent.gcframework.widget.StatefulView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class PhotoBitmapTarget extends SimpleTarget<Bitmap> {
	final PhotoSwitcherFragment.PhotoCursorAdapter fragmentHolder;
	final PhotoSwitcherFragment.PhotoViewHolder views;

	PhotoBitmapTarget(final PhotoSwitcherFragment.PhotoCursorAdapter fragmentHolder,
							 final PhotoSwitcherFragment.PhotoViewHolder views) {
		this.fragmentHolder = fragmentHolder;
		this.views = views;
	}

	@Override
	public void onLoadFailed(@Nullable final Drawable errorDrawable) {
		// Error state
		views.stateView.setState(StatefulView.STATE_ERROR);
		views.stateView.getEmptyErrorView().getTitleView().setTextColor(Color.WHITE);
		views.stateView.getEmptyErrorView().getSubtitleView().setTextColor(Color.WHITE);
		views.photo.setVisibility(View.INVISIBLE);

		// The fragment may be detached by the time the load completes; getActivity() then returns
		// null and the menu step is skipped.
		if (this.fragmentHolder.fragment.getActivity() != null) {
			this.fragmentHolder.fragment.getActivity().invalidateOptionsMenu();
		}
	}

	@Override
	public void onResourceReady(final Bitmap resource,
										 final Transition<? super Bitmap> transition) {
		// Content state
		views.stateView.setState(StatefulView.STATE_CONTENT);
		views.photo.setVisibility(View.VISIBLE);
		views.photo.setImageBitmap(resource);

		if (this.fragmentHolder.fragment.getActivity() != null) {
			this.fragmentHolder.fragment.getActivity().invalidateOptionsMenu();
		}
	}
}
