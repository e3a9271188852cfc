package com.allevan.android.goevent.modules.ar;

/**
 * Receives the device orientation (radians) from an IOrientationSensorListener.
 */
public interface OrientationChangeListener {

    void onSensorUpdate(float azimut, float pitch, float roll);

    /**
     * The accuracy of the sensors changed (a SensorManager.SENSOR_STATUS_* value).
     */
    void onAccuraryChanged(int accuracy);
}
