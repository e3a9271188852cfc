/*
 * Makes each click on the view it is attached to call hide(true) on the popup.
 */
package com.allevan.android.goevent.gcframework.widget;

import android.view.View;

class PopupCloseListener implements View.OnClickListener {

  final GCPopup popup;

  PopupCloseListener(GCPopup popup) {
    this.popup = popup;
  }

  @Override
  public void onClick(View v) {
    popup.hide(true);
  }
}
