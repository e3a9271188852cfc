package com.allevan.android.goevent.modules.photobooth;

/**
 * The camera could not be opened (in use, missing or refused); the cause, if any, is the error the
 * camera gave.
 */
public class CameraHardwareException extends Exception {

    public CameraHardwareException(Throwable cause) {
        super(cause);
    }
}
