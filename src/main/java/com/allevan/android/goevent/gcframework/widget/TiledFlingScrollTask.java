/*
 * Steps a fling on the tiled view: each run copies the Scroller's current position into the offset
 * fields, schedules a redraw and layout, calls clampOffset, and reposts itself until the Scroller
 * finishes.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.widget.Scroller;

class TiledFlingScrollTask implements Runnable {

  final TiledScrollView.TiledViewGestureListener gestureListener;

  TiledFlingScrollTask(TiledScrollView.TiledViewGestureListener tiledViewGestureListener) {
    this.gestureListener = tiledViewGestureListener;
  }

  @Override
  public void run() {
    Scroller scroller = gestureListener.scrollView.scroller;
    if (scroller.computeScrollOffset()) {
      gestureListener.scrollView.offsetX = scroller.getCurrX();
      gestureListener.scrollView.offsetY = scroller.getCurrY();
      gestureListener.scrollView.postInvalidate();
      gestureListener.scrollView.requestLayout();
      gestureListener.scrollView.clampOffset();
      // Removing pending copies before posting leaves a single queued step, so runs never stack
      // up.
      TiledScrollView.handler.removeCallbacks(this);
      TiledScrollView.handler.post(this);
    }
  }
}
