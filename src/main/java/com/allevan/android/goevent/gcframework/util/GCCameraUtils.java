package com.allevan.android.goevent.gcframework.util;

import android.hardware.Camera;

/**
 * Camera helpers.
 */
public final class GCCameraUtils {

    private GCCameraUtils() {
    }

    /**
     * True when the camera cameraId exists and can be opened now (it is released at once, so the
     * caller can open it).
     */
    @SuppressWarnings("deprecation")
    public static boolean checkCameraAvailable(int cameraId) {
        if (cameraId < 0 || cameraId >= Camera.getNumberOfCameras()) {
            return false;
        }
        try {
            Camera camera = Camera.open(cameraId);
            if (camera == null) {
                return false;
            }
            camera.release();
            return true;
        } catch (RuntimeException e) {
            // In use by another app, or refused.
            return false;
        }
    }
}
