package com.allevan.android.goevent.gcframework.widget;

class HideZoomControlsTask implements Runnable {
  final ScrollView scrollView;

  HideZoomControlsTask(ScrollView scrollableImageView) {
    this.scrollView = scrollableImageView;
  }

  @Override
  public void run() {
    // Runs on the shared handler TAP_TIMEOUT milliseconds after the last touch.
    scrollView.mZoomControls.hide();
  }
}
