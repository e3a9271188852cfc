/*
 * Turns accelerometer and magnetometer readings into azimuth, pitch and roll in radians within [0,
 * 2π], smooths them, and passes them to one OrientationChangeListener. Events arrive only after
 * registerListener has succeeded. Each accepted event stores the latest vector for its sensor
 * type, recomputes the angles from both vectors, and then reports the current angles. The angle
 * fields persist between events and hold the filter state.
 */
package com.allevan.android.goevent.modules.ar;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;

public class AccOrientationSensorListener implements IOrientationSensorListener, SensorEventListener {

	//Change Orientation Listener
	private OrientationChangeListener listener = null;
	
	//Accelerometer
	private Sensor accelerometer = null;
	//Magnetometer
	private Sensor magnetometer = null;
	//Gravity
	private float[] gravity = new float[3];
	//Magnetic field vector
	private float[] geomagnetic = new float[3];
	//Angles relative to the phone, NOT to the ground
	private float[] angles = new float[3];
	//Rotation matrix
	private float[] R = new float[16];
	//Adjusted Rotation Matrix 
	private float[] Rn = new float[16];
	
	private float	azimut = 0;
	private float	pitch = 0;
	private float	roll = 0;


	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		if(listener != null) listener.onAccuraryChanged(accuracy);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// From API 18 on, unreliable accelerometer readings are still used and only other sensors'
		// unreliable readings are dropped. On older versions, every unreliable reading is dropped.
		if( Build.VERSION.SDK_INT >= 18 ){
			if(event.sensor.getType() != Sensor.TYPE_ACCELEROMETER &&
					event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) return;
		} else {
			if(event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) return;
		}

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			gravity = event.values.clone();
		}
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) geomagnetic = event.values.clone();
		if (gravity != null && geomagnetic != null) {
			updateOrientation();
		}

		if(listener != null) {
			// Reports after every accepted event, so the listener may receive the same angles
			// twice when the rotation matrix could not be built.
			listener.onSensorUpdate(azimut, pitch, roll);
		}
	}

	@Override
	public boolean registerListener(SensorManager sensorManager) {
		this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		this.magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// A rotation matrix needs both sensors, so if either is missing nothing is registered and
		// the caller is told the compass is unavailable.
		if(this.accelerometer != null && this.magnetometer != null)
		{
			sensorManager.registerListener(this, this.accelerometer, SensorManager.SENSOR_DELAY_GAME);
			sensorManager.registerListener(this, this.magnetometer, SensorManager.SENSOR_DELAY_GAME);
			return true;
		} else {
			//There is no available Accelerometer or Magnetometer.
			return false;
		}
	}

	@Override
	public void setOrientationChangeListener(OrientationChangeListener orientationChangeListener) {
		this.listener = orientationChangeListener;
	}

	@Override
	public void unregisterListener(SensorManager sensorManager) {
		sensorManager.unregisterListener(this);
	}

	private void updateOrientation() {
		boolean rotationOK = SensorManager.getRotationMatrix(R, null, gravity, geomagnetic);
		/*
		 * Remap the matrix onto the X and Z axes before reading the angles.
		 */
		if(rotationOK) {
			// Orientation found
			SensorManager.getOrientation (R, angles);
			
			SensorManager.remapCoordinateSystem(R, SensorManager.AXIS_X, SensorManager.AXIS_Z, Rn);
			// The angles read from the remapped matrix Rn are the ones that get stored.
			SensorManager.getOrientation(Rn, angles);
			azimut = smoothAngle(azimut, angles[0]);
			pitch = smoothAngle(pitch, angles[1]);
			roll = smoothAngle(roll, angles[2]);
		}
	}
	
	private static float smoothAngle(float a, float b) {
		// getOrientation gives angles in [-π, π], so negative ones are shifted into [0, 2π] to
		// match the stored angles.
		if (b < 0) {
			b = (float) (b + (Math.PI * 2));
		}
		
		float smoothed = 0;
		
		if (a - b > Math.PI) { //Account for transition between 2pi and 0 (Ex: from 6 to 1)
			smoothed = (float) (a - (b + (Math.PI * 2)));
		} else if(a - b < -Math.PI) { //Account for transition between from 0 to 2pi (Ex: about 0.5 to 6)
			smoothed = (float) ((a + (Math.PI * 2)) - b);
		} else {
			smoothed = a - b;		
		}
		
		// The result is 0.925 of the old angle plus 0.075 of the new one, so a larger constant
		// responds more slowly but more steadily.
		float FILTER_CONSTANT = 0.925f;
		smoothed = b + smoothed * FILTER_CONSTANT;
		
		if (smoothed < 0) {
			smoothed = (float) (smoothed + (Math.PI * 2));
		} else if(smoothed > (Math.PI * 2)) {
			smoothed = (float) (smoothed - (Math.PI * 2));
		}

		return smoothed;
	}	
}
