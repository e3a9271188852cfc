package com.allevan.android.goevent.gcframework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * Pages change only through setCurrentItem calls; both touch hooks refuse every event, so swiping
 * never moves between pages.
 */
public class NonSwipeableViewPager extends ViewPager {

	public NonSwipeableViewPager(Context context) {
		super(context);
	}

	public NonSwipeableViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
	    // Never allow swiping to switch between pages
	    return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Never allow swiping to switch between pages
		return false;
	}

	/**
	 * Try to customize the scroller used to manage scroll animation when called to move from one
	 * screen to another.
	 * 
	 * @param duration Animation duration.
	 */
	public void customizeScrollAnimation(int duration) {
		// A DecelerateInterpolator is used when the caller gives no interpolator.
		customizeScrollAnimation(duration, new DecelerateInterpolator());
	}

	/**
	 * Try to customize the scroller used to manage scroll animation when called to move from one
	 * screen to another.
	 * 
	 * @param duration Animation duration.
	 * @param interpolator Interpolator of the scroll animation.
	 */
	public void customizeScrollAnimation(int duration, Interpolator interpolator) {
		FixedDurationScroller scroller = new FixedDurationScroller(getContext(), interpolator,
		        duration);

		try {
			// Sets ViewPager's field "mScroller" to the fixed-duration scroller by reflection. If
			// that field cannot be found or set, the stack trace is printed and the current scroller
			// stays, so the call changes nothing.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			field.set(this, scroller);
		}
		catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	/**
	 * Custom Scroller class with ability to set a fix duration.
	 */
	class FixedDurationScroller extends Scroller {
		private int scrollDuration = 0;

		public FixedDurationScroller(Context context, Interpolator interpolator, int duration) {
			super(context, interpolator);
			scrollDuration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int fromDuration) {
			// The requested duration is ignored, so every scroll this scroller runs lasts
			// scrollDuration milliseconds.
			super.startScroll(startX, startY, dx, dy, scrollDuration);
		}
	}
}
