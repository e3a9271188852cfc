/*
 * Reveals one row of NamesAnimatedView: it makes the row visible, sets its stored text, aligns it
 * and starts its slide animation. Side 0 aligns left and uses pass_right_to_left, and any other
 * side aligns right and uses pass_left_to_right.
 */
package com.allevan.android.goevent.modules.recommender;

import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.allevan.android.goevent.R;

class ShowNameRunnable implements Runnable
{
	final NamesAnimatedView view;
	final int index;
	final int side;

	final int position;

	ShowNameRunnable(NamesAnimatedView view, int index, int side)
	{
		this.view = view;
		this.index = index;
		this.side = side;
		// The row is read through position, which holds the same value as index.
		position = index;
	}
	
	@Override
	public void run()
	{
		TextView tv = view.nameViews[position];

		tv.setVisibility(View.VISIBLE);
		tv.setText(view.nameTexts[position]);
		int gravity = Gravity.CENTER_VERTICAL | (side == 0 ? Gravity.LEFT : Gravity.RIGHT);
		tv.setGravity(gravity);
		int animResource = side == 0 ? R.anim.pass_right_to_left : R.anim.pass_left_to_right;
		tv.startAnimation(AnimationUtils.loadAnimation(view.getContext(), animResource));
	}
}
