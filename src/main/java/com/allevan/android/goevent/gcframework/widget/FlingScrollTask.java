/*
 * Steps a fling animation: each run takes the Scroller's next position, sets it as the view's
 * clamped offset, and reposts itself until the Scroller finishes.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.widget.Scroller;

class FlingScrollTask implements Runnable {

  final ScrollView.ScrollViewGestureListener gestureListener;

  FlingScrollTask(ScrollView.ScrollViewGestureListener gestureListener) {
    this.gestureListener = gestureListener;
  }

  @Override
  public void run() {
    Scroller scroller = gestureListener.scrollView.scroller;
    if (scroller.computeScrollOffset()) {
      gestureListener.scrollView.setOffset(scroller.getCurrX(), scroller.getCurrY());
      // Dropping any pending copies first keeps at most one step queued.
      ScrollView.handler.removeCallbacks(this);
      ScrollView.handler.post(this);
      gestureListener.scrollView.requestLayout();
      gestureListener.scrollView.invalidate();
    }
  }
}
