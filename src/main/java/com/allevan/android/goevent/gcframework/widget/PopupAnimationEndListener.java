/*
 * Sets the popup to GONE when the animation it listens to ends, so it stops drawing and taking
 * layout space.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.view.View;
import android.view.animation.Animation;

import com.allevan.android.goevent.gcframework.view.animation.SimpleAnimationListener;

class PopupAnimationEndListener extends SimpleAnimationListener {
  final GCPopup popup;

  PopupAnimationEndListener(GCPopup popup) {
    this.popup = popup;
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    popup.setVisibility(View.GONE);
  }
}
