package com.allevan.android.goevent.modules.ar;

import android.Manifest;
import android.content.Context;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.allevan.android.goevent.goframework.util.PermissionHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ARController implements OrientationChangeListener, LocationListener, View.OnTouchListener {

	/**
	 * Interface for communication with the ARController.
	 *
	 */
	public static interface ARCallback {
		/**
		 * Called when none of the PoiViews are required to be displayed on screen.
		 *
		 */
		public void onNothingToDisplay();
		/**
		 * Called when there is something to display on screen.
		 *
		 */
		public void onSomethingToDisplay();
		/**
		 * Called when a PoiView gets selected, by a click or automatically.
		 * @param poiView The selected PoiView.
		 */
		public void onSelectView(PoiView poiView);
		/**
		 * Called when location information cannot be retrieved.
		 *
		 */
		public void onLocationUnavailable();
		/**
		 * Called when a location provider is time-out.
		 *
		 */
		public void onLocationTimeout();
		/**
		 * Called when neither the GPS nor the network location provider is enabled.
		 *
		 */
		public void onLocationManagerDisabled();
		/**
		 * Called when compass information cannot be retrieved.
		 *
		 */
		public void onCompassUnavailable();
		
		/**
		 * Called when the current activity orientation changes.
		 * @param orientation Current orientation of the activity.
		 * @see ScreenOrientation
		 */
		public void onOrientationChange(ScreenOrientation orientation);
		/** 
		 * Called when the user's location is changed.
		 * @param accuracy The accuracy in meters based on the location provider.
		 */
		public void onLocationChanged(float accuracy);
		/**
		 * Called when accuracy is changed.
		 * @param accuracy New accuracy of the sensors
		 */
		public void onSensorAccuracyChanged(int accuracy);
		/**
		 * Called when the previously selected view is out of screen and won't be selected anymore.
		 * @param exists The PoiView that exited.
		 */
		public void onSelectedViewExitsScreen(PoiView exists);
	}
	/** Current azimut **/
	private double azimut = 0;
	/** Current pitch **/
	private double pitch = 0;
	/** Current roll **/
	private double roll = 0;
	/** Current screen orientation */
	private ScreenOrientation orientation = ScreenOrientation.PORTRAIT;
	private boolean ready = false;
	/** True if the max distance is fixed instead of computed from the POIs */
	private boolean maxDistanceFixed = false;
	/** Maximum distance from user to a POI (in meters) */
	private int maxDistance;
	/** Current location of the user */
	volatile Location location = null;
	/** Orientation sensor listener */
	private IOrientationSensorListener orientationSensor = null;
	/** List of PoiViews */
	private List<PoiView> poiViews = new ArrayList<PoiView>();
	/** Android APIs' context */
	private Context context;
	/** The currently selected PoiView */
	private PoiView selectedView = null;
	/** Collection of objects that implement ARCallback */
	Collection<ARCallback> callbacks = new LinkedList<ARCallback>();
	/** True when there are POIs to display on the screen */
	private boolean hasViewsToDisplay = false;
	/** Custom view of this Controller */
	private ARView view = null;
	/** Horizontal FOV in radians **/
	private double horizontalFov = Math.toRadians(42.5);
	/** Vertical FOV in radians **/
	private double verticalFov = Math.toRadians(54.8f);
	
	/**
	 * Constructor.
	 * @param context Android APIs' context
	 * @param arView The ARView to be controlled
	 */
	public ARController(Context context, ARView arView) {
		super();
		this.context = context;
		this.view = arView;
		this.view.setOnTouchListener(this);
	}
	
	/**
	 * Starts retrieving compass values from the sensors.
	 * @return true when the orientation sensors are available. False otherwise.
	 */
	private boolean startOrientationSensor() {
		SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		if (orientationSensor == null) orientationSensor = new AccOrientationSensorListener();
		orientationSensor.setOrientationChangeListener(this);
		boolean orientationSensorAvailable = orientationSensor.registerListener(sensorManager);
		// Listeners hear about a missing compass before start() returns false.
		if(!orientationSensorAvailable) {
			for(ARCallback callback: callbacks) {
				callback.onCompassUnavailable();
			}
		}
		return orientationSensorAvailable;
	}
	
	/**
	 * Stops location updates.
	 */
	private void stopLocationUpdates() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(this);
	}
	
	/**
	 * Stops retrieving compass values from the sensors.
	 */
	private void stopOrientationSensor() {
		if (orientationSensor != null) {
			SensorManager sensorManager = 
					(SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
			orientationSensor.unregisterListener(sensorManager);
		}
	}
	
	/**
	 * Adds an object that implements ARCallback.
	 * @param callbackListener Object of the class that implements ARCallback
	 */
	public void addCallbackListener(ARCallback callbackListener) {
		if (callbackListener == null) return;
		this.callbacks.add(callbackListener);
	}
	
	/**
	 * Calculates the positions of POIs on the screen.
	 */
	private void layoutPois() {
		// Without a location, POI bearings and distances have not been computed yet.
		if (location == null || poiViews == null) return;
		
		double angleMin = azimut - (horizontalFov/2);
		double angleMax = azimut + (horizontalFov/2);
		
		// Wrap the visible angle range into [0, 2Pi]
		if (angleMin < 0) angleMin += Math.PI*2;
		if (angleMax > Math.PI*2) angleMax -= Math.PI*2;
		
		int poiViewCount = 0;
		PoiView lastPoiView = null;
		boolean hadViewsToDisplay = hasViewsToDisplay;
		for (PoiView view : poiViews) {
			if (!view.isVisibleDistance()) {
				view.setVisible(false);
				continue;
			}
			double[] XandY = new double[2];
			// The X coordinate is distributed over the field of view
			XandY[0] = this.calculateX(angleMin, angleMax, view.getBearing(), this.view.getWidth(), horizontalFov);
			XandY[1] = calculateY(view.getDistance(), maxDistance, this.view.getHeight());
			view.setCustomX((int)XandY[0]);
			// customY is the vertical centre of the image. The layout below puts the image bottom
			// at the computed Y.
			view.setCustomY((int)XandY[1] - view.getScaledImage().getHeight()/2);
			view.layout((int)(XandY[0] - view.getScaledImage().getWidth()/2), (int)(XandY[1] - view.getScaledImage().getHeight()), (int)(XandY[0] + view.getScaledImage().getWidth()/2), (int)XandY[1]);
			
			// A POI stays visible while any part of its image is inside the view, which gives a
			// half-image-width margin on each side.
			if (view.getCustomX() >= -view.getScaledImage().getWidth()/2 && view.getCustomX() <= this.view.getWidth()+view.getScaledImage().getWidth()/2) {
				view.setVisible(true);
				hasViewsToDisplay = true;
				poiViewCount++;
				lastPoiView = view;
			} else {
				view.setVisible(false);
				if(view.isSelected()) {
					unselectView();
					for(ARCallback callback: callbacks) {
						callback.onSelectedViewExitsScreen(view);
					}
				}
			}
		}
		if(poiViewCount == 0 && hasViewsToDisplay) {
			hasViewsToDisplay = false;
			for(ARCallback callback: callbacks) {
				callback.onNothingToDisplay();
			}
		} else if(poiViewCount > 0) {
			if(!hadViewsToDisplay) {
				hasViewsToDisplay = true;
				for(ARCallback callback: callbacks) {
					callback.onSomethingToDisplay();
				}
			}
			// Only a selection that did not come from a click is replaced. The new pick is the
			// last visible POI in list order.
			if((selectedView == null || !selectedView.isSelectedByClick()) && lastPoiView != null && lastPoiView != selectedView) {
				changeSelectedView(lastPoiView);
				for(ARCallback callback: callbacks) {
					callback.onSelectView(lastPoiView);
				}
			}
		}
	}
	
	/**
	 * Finds the X coordinate on the screen for each Poi.
	 * Note that this coordinate can be out of the view, so the Poi will not be shown.
	 * @param angleMin Minimum visible angle
	 * @param angleMax Maximum visible angle
	 * @param angle Angle of the Poi
	 * @param width View's width
	 * @param fov Horizontal field of view
	 * @return The calculated X coordinate
	 */
	private double calculateX(double angleMin, double angleMax, double angle, int width, double fov) {
		/*
		 * The offset of the Poi's angle from the minimum visible angle is
		 * taken on a 360 degree circle, so a visible range that wraps
		 * around North is handled as well.
		 */
		double offsetAngle = 0;
		// When the visible range wraps past North (angleMin > angleMax), the offset is measured
		// from angleMin across 2Pi. Example: fov 42.5 degrees and azimut 10 degrees give angleMin
		// 348.75 and angleMax 31.25; a POI at bearing 5 degrees gets offset 11.25 + 5 = 16.25
		// degrees.
		offsetAngle =	angleMin > angleMax 
						? (Math.PI*2-angleMin)+angle 
						: (angle-angleMin);
		// Keep in mind that 2Pi radians = 360 degrees
		// In this case, stopping at pi radians (half circle) is enough
		if(offsetAngle > Math.PI) {
			// Offsets beyond half a circle are taken as negative, so a POI just left of the view
			// lands at a small negative X instead of far to the right.
			offsetAngle-=Math.PI*2;
		}
		
		// An offset equal to the field of view maps to the full view width.
        // The offset from angleMin, divided by the fov, maps onto the view width. Continuing the
        // example, 16.25 / 42.5 = 0.382, which gives X = 382 on a 1000 px wide view.
		return width*(offsetAngle/fov);
	}
	
	/**
	 * Finds the Y coordinate on the screen for each Poi.
	 * Note that this coordinate can be out of the view, so the Poi will not be shown.
	 * @param distance Distance of the user to the Poi
	 * @param maxDistance Maximum distance of the Pois
	 * @param maxHeight Height of the view
	 * @return The calculated Y coordinate
	 */
	private double calculateY(double distance, double maxDistance, int maxHeight) {
		int maxRoll = maxHeight;
		int midRoll = maxHeight - view.getArrowHeight();
		double midPitch = view.getRadarCenterY();
		double result = 0;
		
		/*
		 * Interpolates linearly the pitch of the device and transforms it into
		 * a y pixel on the screen. */
		if(pitch <= Math.PI) {
			result = midPitch-(pitch*maxRoll);
		} else {
			result = midPitch+((midRoll-midPitch)*(Math.PI*2-pitch)/(Math.PI/2));
		}
		
		/* Applies a logarithmic interpolation with the factor
		 * log10(1+(x/maxDistance)*9)
		 * so that the height decreases as a POI gets further away.
		 * */
		result = midRoll - ((midRoll - result) * (Math.log10(1 + (distance / maxDistance) * 9)));
		
		return result;
	}
	
	/**
	 * Selects the specified PoiView.
	 * @param selectedView the PoiView that will be selected.
	 */
	public void changeSelectedView(PoiView selectedView) {
		unselectView();
		selectView(selectedView);
	}
	
	/**
	 * Returns the currently selected PoiView.
	 * @return Currently selected PoiView. Null if there is not a selected PoiView.
	 */
	public PoiView getSelectedPoiView() {
		return selectedView;
	}
	
	/**
	 * Checks if a new location is better than the current.
	 * @param location New Location to be checked
	 * @param currentBestLocation The best current location
	 * @return True when the new location should replace the current one.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
	    if (currentBestLocation == null) {
	        return true;
	    }

	    // Check whether the new location fix is newer or older
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    // A fix more than 10000 ms (10 s) newer always wins, and one more than 10 s older always
	    // loses, whatever the accuracy.
	    boolean isSignificantlyNewer = timeDelta > 10000;
	    boolean isSignificantlyOlder = timeDelta < -10000;
	    boolean isNewer = timeDelta > 0;

	    if (isSignificantlyNewer) {
	        return true;
	    } else if (isSignificantlyOlder) {
	        return false;
	    }
	    // The cast truncates, so accuracy differences under 1 m count as neither more nor less
	    // accurate.
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    
		// Check whether the new location fix is more or less accurate
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    // The new fix counts as significantly less accurate when its accuracy radius is over 200 m
	    // larger.
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;
	    
	    // Check if the old and new location are from the same provider
	    boolean isFromSameProvider = isSameProvider(location.getProvider(),currentBestLocation.getProvider());
	    
	    if (isMoreAccurate) {
	        return true;
	    } else if (isNewer && !isLessAccurate) {
	        return true;
	    } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
	        return true;
	    }
	    return false;
	}
	
	@Override
	public void onAccuraryChanged(int accuracy) {
		
	}

	@Override
	public void onLocationChanged(Location loc) {
		if(loc != null && isBetterLocation(loc,location)) {
			location = loc;
			for(ARCallback callback: callbacks) {
				callback.onLocationChanged(location.getAccuracy());
			}
			updateDistances();
			layoutPois();
			updateView();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {}

	@Override
	public void onProviderEnabled(String provider) {}

	@Override
	public void onSensorUpdate(float azimut, float pitch, float roll) {
		// Orientation is updated before layout, and the view fields are set after it, so one
		// redraw uses consistent values.
		this.azimut = azimut;
		this.pitch = pitch;
		this.roll = roll;
		// Set screen orientation based on roll
		updateScreenOrientation();

		// Layout Points of Interest
		layoutPois();
		
		view.setAzimut(this.azimut);
		view.setPitch(this.pitch);
		view.setRoll(this.roll);
		view.setOrientation(this.orientation);
		
		updateView();			
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN && poiViews != null) {
			// The list is walked from the end, so the POI drawn on top gets the touch when shapes
			// overlap.
			for(int i = poiViews.size() -1; i >= 0; i--) {
				PoiView touchedView = poiViews.get(i);
				if(touchedView.getShape().contains((int)event.getX(), (int)event.getY())) {
					changeSelectedView(touchedView);
					// The click flag stops layoutPois from replacing this selection with its
					// automatic choice.
					touchedView.setSelectedByClick(true);
					for(ARCallback callback: callbacks) {
						callback.onSelectView(touchedView);
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Selects the specified PoiView.
	 * @param selected The PoiView that will be selected.
	 */
	public void selectView(PoiView selected) {
		selectedView = selected;
		// selected must not be null. changeSelectedView clears the previous selection first, so
		// only one view carries the selected flag.
		selectedView.setSelected(true);
	}
	
	/**
	 * Updates the current distance and bearing of each Poi and updates their scales.
	 */
	private void updateDistances() {
		if(location != null && poiViews != null) {
			synchronized(poiViews) {
				int mx = 0;
				for(PoiView poi: poiViews) {		
					poi.setDistanceFrom(location);
					double bearing = location.bearingTo(poi.getLocation());
					double radians = Math.toRadians(bearing);

					/*
					 * bearingTo returns a value between -180 and +180. These represent
					 * 180 degrees to the left (-180) and 180 degrees to the right (+180).
					 * In order to make it easy to calculate the difference between the
					 * two angles, shift them on a 360 degree model (2*Pi)
					 */
					if (radians < 0) radians += (Math.PI*2);

					poi.setBearing(radians);
					
					if(maxDistanceFixed) {
						// With a fixed limit, POIs farther than maxDistance are hidden by
						// layoutPois and by the ARView drawing.
						poi.setVisibleDistance(poi.getDistance() <= maxDistance);
					} else {
						// Without a fixed limit, maxDistance becomes the farthest POI rounded up
						// to whole meters, and every POI counts as in range.
						mx = Math.max(mx, (int)Math.ceil(poi.getDistance()));
						poi.setVisibleDistance(true);
					}
				}
				if(!maxDistanceFixed) {
					maxDistance = mx;
				}
				view.setMaxDistance(maxDistance);
				for(PoiView poi: poiViews) {
					// Scale runs from 1.0 for a POI at distance 0 down to 1.0 - 0.7 = 0.3 for one
					// at maxDistance, on the same log10 curve as calculateY.
					poi.setScale((float)(1.0 - 0.7* Math.log10(1+((poi.getDistance()/maxDistance)*9))));
				}
				// The list is sorted in place, so the list passed to setPoiViews is reordered too.
				// ARView draws in list order, so later entries are drawn on top.
				Collections.sort(poiViews, Collections.reverseOrder());
			}
		}
	}
	
	/**
	 * Sets the PoiViews to be displayed.
	 * @param newPoiViews A List of PoiView objects.
	 */
	public void setPoiViews(List<PoiView> newPoiViews) {
		synchronized(poiViews) {
			if(newPoiViews != null) {
				// The given list is kept by reference. A null list is replaced by an empty one so
				// later loops need no null check.
				poiViews = newPoiViews;
			} else {
				poiViews = new ArrayList<PoiView>();
			}
			updateDistances();
			layoutPois();
			updateView();
		}
	}
	
	/**
	 * Sets the view angles of the camera.
	 * @param horizontalFOV Horizontal field of view of the camera
	 * @param verticalFOV Vertical field of view of the camera
	 */
	public void setViewAngles(float horizontalFOV, float verticalFOV) {
		horizontalFov = Math.toRadians(horizontalFOV);
		verticalFov = Math.toRadians(verticalFOV);
	}
	
	/**
	 * Starts the sensor listener and, if that succeeded, the location listener.
	 * @return True when both services have been started successfully. 
	 * Note that it will return False also if neither GPS nor network location is enabled.
	 */
	public boolean start() {
		// Short-circuit: location updates are not requested when the orientation sensors are
		// unavailable.
		return startOrientationSensor() && startLocationUpdates();
	}
	
	/**
	 * Starts updating the available location providers.
	 * @return True when the GPS or network location provider is available. Returns False
	 * when neither of them is available.
	 */
	private boolean startLocationUpdates() {
		boolean gpsIsEnabled = false;
		boolean networkIsEnabled = false;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Without the location permission no provider may be asked, as if none were enabled.
		List<String> LocationManagerProvidersList = PermissionHelper.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION) ? locationManager.getProviders(true) : new ArrayList<String>();
		for (java.util.Iterator<String> i = LocationManagerProvidersList.iterator(); i.hasNext();) {
			String location_provider_name = i.next();
			// Every enabled provider is registered with a 0 ms interval and 0 m distance, so each
			// fix is delivered. This happens even when the method later returns false, and stop()
			// removes all of them.
			locationManager.requestLocationUpdates(location_provider_name, 0L, 0.0f, this);
			if(LocationManager.GPS_PROVIDER.equals(location_provider_name)) {
				gpsIsEnabled = true;
			} else if(LocationManager.NETWORK_PROVIDER.equals(location_provider_name)) {
				networkIsEnabled = true;
			}
		}
		if(!gpsIsEnabled && !networkIsEnabled) {
			for(ARCallback callback: callbacks) {
				callback.onLocationManagerDisabled();
			}
			return false;
		}
		
		// new Handler() binds to the calling thread's Looper, so start() must run on a thread that
		// has one. LocationTimeoutTask is posted after 300000 ms (5 minutes).
		Handler handle = new Handler();
		handle.postDelayed(new LocationTimeoutTask(this), 300000L);
		return true;
	}
	
	/**
	 * Stops Location and Orientation listeners.
	 */
	public void stop() {
		this.stopOrientationSensor();
		this.stopLocationUpdates();
	}
	
	/**
	 * Removes the selection of the PoiView.
	 */
	public void unselectView() {
		if(selectedView != null) {
			selectedView.setSelected(false); 
			selectedView = null;
		}
	}
	
	/**
	 * Updates the view.
	 */
	public void updateView() {
		// Nothing is handed to the view or redrawn until the first location fix arrives.
		if(location == null) return;
		
		view.setViews(poiViews);
		view.invalidate();
	}

	/**
	 * Updates the current screen's orientation from the roll.
	 * @see ScreenOrientation
	 */
	private void updateScreenOrientation() {
		ScreenOrientation oldOrientation = this.orientation;
		// Set screen orientation based on roll
		if(this.roll > (2*Math.PI - Math.PI/4) || (this.roll <= Math.PI/4)) {
			this.orientation = ScreenOrientation.PORTRAIT;
		} else if (this.roll > (Math.PI*1.25) && this.roll <= (2*Math.PI - Math.PI/4)) { 
			this.orientation = ScreenOrientation.LANDSCAPE;
		} else if (this.roll > Math.PI/4 && this.roll <= Math.PI*0.75) { 
				this.orientation = ScreenOrientation.LANDSCAPE_REVERSE;
		} else {
				this.orientation = ScreenOrientation.PORTRAIT_REVERSE;
		}
		
		if (this.orientation != oldOrientation) {
			for(ARCallback callback: callbacks) {
				callback.onOrientationChange(this.orientation);
			}
		}
	}
	
	/**
	 * Checks if two providers are the same.
	 * @param provider1 Location provider 1
	 * @param provider2 Location provider 2
	 * @return True when provider 1 and provider 2 are same. False otherwise.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
	    if (provider1 == null) return provider2 == null;
	    return provider1.equals(provider2);
	}
}
