/*
 * Zooms the scroll view in by 0.2 of scale per click, for example from 1.0 to 1.2.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.view.View;

class ZoomInClickListener implements View.OnClickListener {

  final ScrollView scrollView;

  ZoomInClickListener(ScrollView scrollableImageView) {
    this.scrollView = scrollableImageView;
  }

  @Override
  public void onClick(View v) {
    // setZoomScale caps the result at the maximum scale.
    scrollView.setZoomScale(scrollView.zoomScale + 0.2f);
  }
}
