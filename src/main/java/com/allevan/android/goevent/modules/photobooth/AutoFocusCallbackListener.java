/*
 * Receives the camera's auto-focus result and ignores it, keeping only a reference to the click
 * listener that started focusing.
 */
package com.allevan.android.goevent.modules.photobooth;

import android.hardware.Camera;

class AutoFocusCallbackListener implements Camera.AutoFocusCallback {
    final AutoFocusClickListener owner;

    AutoFocusCallbackListener(AutoFocusClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
    }

}
