/*
 * Runnable that tells every registered AR callback that location lookup timed out, unless the
 * controller has received a location by then.
 */
package com.allevan.android.goevent.modules.ar;

class LocationTimeoutTask implements Runnable {
    final ARController controller;

    LocationTimeoutTask(ARController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Any exception thrown by a callback is swallowed, so callbacks after a failing one in the
        // list are not notified.
        try {
            if (controller.location == null) {
                for (ARController.ARCallback callback : controller.callbacks) {
                    callback.onLocationTimeout();
                }
            }
        }
        catch (Throwable e) {}
    }
}
