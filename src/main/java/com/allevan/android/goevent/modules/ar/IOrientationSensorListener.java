package com.allevan.android.goevent.modules.ar;

import android.hardware.SensorManager;

/**
 * Turns the device's sensors into orientation updates for an OrientationChangeListener.
 */
public interface IOrientationSensorListener {

    /**
     * @return false when the sensors it needs are missing.
     */
    boolean registerListener(SensorManager sensorManager);

    void unregisterListener(SensorManager sensorManager);

    void setOrientationChangeListener(OrientationChangeListener orientationChangeListener);
}
