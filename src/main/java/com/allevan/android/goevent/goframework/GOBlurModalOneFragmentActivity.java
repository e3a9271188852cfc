/*
 * A modal activity with its action bar hidden, a black window background and a close button that
 * finishes it. The layout comes from getBaseContentIdResId, and setBlurColor blurs its frame view.
 * onCreate also sets up a gesture detector whose listener finishes the activity on a downward
 * fling. closeButton is assigned in onCreate, so setCloseButton works only after onCreate has run.
 */
package com.allevan.android.goevent.goframework;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCBlurEffectUtils;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

public class GOBlurModalOneFragmentActivity extends GOOneFragmentActivity {

	@Override
	protected int getBaseContentIdResId() {
		return R.layout.go_modal_blurred_base_fragment;
	}

	private ImageView closeButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActionBar returns null when the theme has no action bar, hence the check.
		if (this.getActionBar() != null) {
			this.getActionBar().hide();
		}

		closeButton = (ImageView)findViewById(R.id.close);
		closeButton.setImageDrawable(GOImageManager.from(this).getDesignAutocoloredDrawable("modaldialog_button_close"));
		// Click finishes the activity, while the separate touch listener set below handles raw
		// touches on the same button.
		closeButton.setOnClickListener(new FinishOnClickListener(this));
		closeButton.setContentDescription(GOTextManager.from(this).getString(105));
		closeButton.setOnTouchListener(new ActivityTouchListener(this));

		getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		gestureDetector = new GestureDetector(this, new FlingDismissListener());

	}

	@Override
	public boolean onFastBackgroundDrawingRequested() {
		return false;
	}

	public void setBlurColor(int color) {
		// Runs asynchronously: the frame view is blurred with the given color after this call
		// returns.
		GCBlurEffectUtils.executeBlurAsyncTask(findViewById(R.id.frame), color);
	}

	GestureDetector gestureDetector;
	// Closes the activity on a mostly vertical downward fling
	private class FlingDismissListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
							   float velocityX, float velocityY) {
			// Screen y grows downward, so a positive velocityY means a downward fling. For
			// example, vx=200 and vy=900 finishes the activity, while vy=-900 or vx=900 with
			// vy=200 do not.
			if (Math.abs(velocityY) > Math.abs(velocityX)) {
				if (velocityY > 0) {
					finish();
				}
			}
			// Returns the superclass result in every case, including after finish.
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	public void setCloseButton(String imageName) {
		closeButton.setImageDrawable(GOImageManager.from(this).getDesignAutocoloredDrawable(imageName));
	}
}
