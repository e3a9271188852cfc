/*
 * Decides whether iBeacon scanning may run, then drives Kontakt proximity scanning over the
 * regions read from the "beacons_config" string. The checks are Bluetooth permissions, BLE
 * support, the "beacons_enabled" flag, the event period, location permission and onboarding state.
 * From an activity, checkPermissionToStartMonitoring either requests location or calls
 * startMonitoringOrPromptBluetooth, which starts monitoring or shows a Bluetooth welcome dialog.
 * startMonitoring rebuilds regionProvider and monitoredRegions and creates a new proximityManager
 * each time. onEvent maps each enter or leave event back to its GO region, sends metrics and fires
 * that region's triggers. flush and stopMonitoring share the monitoringActive flag and the current
 * proximityManager.
 */
package com.allevan.android.goevent.goframework.manager;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.goframework.beacons.GOBeaconRegionProvider;
import com.allevan.android.goevent.goframework.beacons.model.GOBeaconRegion;
import com.allevan.android.goevent.goframework.beacons.model.trigger.GOBeaconTrigger;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.base.onboarding.config.OnboardingConfig;
import com.kontakt.sdk.android.ble.configuration.ActivityCheckConfiguration;
import com.kontakt.sdk.android.ble.configuration.ForceScanConfiguration;
import com.kontakt.sdk.android.ble.configuration.ScanPeriod;
import com.kontakt.sdk.android.ble.configuration.scan.IBeaconScanContext;
import com.kontakt.sdk.android.ble.configuration.scan.ScanContext;
import com.kontakt.sdk.android.ble.device.BeaconRegion;
import com.kontakt.sdk.android.ble.discovery.BluetoothDeviceEvent;
import com.kontakt.sdk.android.ble.discovery.EventType;
import com.kontakt.sdk.android.ble.discovery.ibeacon.IBeaconDeviceEvent;
import com.kontakt.sdk.android.ble.manager.ProximityManager;
import com.kontakt.sdk.android.ble.manager.ProximityManagerContract;
import com.kontakt.sdk.android.common.KontaktSDK;
import com.kontakt.sdk.android.common.profile.IBeaconRegion;
import com.kontakt.sdk.android.manager.KontaktProximityManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class GOBeaconManager implements GOManager, ProximityManager.ProximityListener {
	public static final String LOG_TAG = GOBeaconManager.class.getSimpleName();
	public static final int REQUEST_CODE_ENABLE_BLUETOOTH = 8003;
	/**
	 * Passed as the first offset to getCurrentPeriod when deciding whether the Bluetooth welcome
	 * dialog may appear, so that check uses a different window from canStartMonitoring.
	 */
	public static final int BEACONS_ALERT_DEFAULT_DATE_PLUS = -3;

	/**
	 * Created lazily by from and then shared by every caller.
	 */
	private static GOBeaconManager instance;

	private Context context;

	private SharedPreferences goeventPrefs;
	/**
	 * Read here only for the WELCOME_ALERT_BEACON_ALREADY_OPENED flag; it is package-visible.
	 */
	final SharedPreferences beaconPrefs;

	/**
	 * Kept so isPermissionPromptShowing can tell whether the dialog is still on screen and avoid
	 * opening a second one.
	 */
	private AlertDialog welcomeDialog;
	/**
	 * Kept so PermissionHelper can recognise a location popup it is already showing for this same
	 * listener.
	 */
	private PermissionHelper.RequestPermissionListener locationPermissionListener;

	private ScanContext scanContext;

	/**
	 * Main proximity manager object that controls all beacon activities
	 */
	ProximityManagerContract proximityManager;

	/**
	 * Collection of beacon regions that the proximity manager will scan for
	 */
	private Collection<IBeaconRegion> monitoredRegions;

	/**
	 * Provides the GO beacon regions read from the beacons config and finds the one
	 * matching the region of a beacon event
	 */
	private GOBeaconRegionProvider<IBeaconRegion> regionProvider;

	/**
	 * Monitoring status. Set once monitoring has been started; flush restarts monitoring only when set.
	 */
	private boolean monitoringActive = false;

	private GOBeaconManager(Context context) {

		// The application context is kept because the instance is static and would otherwise hold
		// an activity beyond its lifetime.
		this.context = context.getApplicationContext();
		// fail-safe fallback - should not happen
		if (this.context == null) {
			this.context = context;
		}

		goeventPrefs = new SecureSharedPreferences("goevent", context);
		beaconPrefs = new SecureSharedPreferences("beacons", context);
	}

	private boolean hasBluetoothPermissions () {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Only the first caller's context is used; later contexts are ignored once the instance
	 * exists.
	 */
	public static GOBeaconManager from(final Context context) {
		if (instance == null) {
			instance = new GOBeaconManager(context);
		}
		return instance;
	}

	/**
	 * Checks the location permission and starts monitoring when it is granted,
	 * otherwise requests it.
	 */
	public void checkPermissionToStartMonitoring(FragmentActivity activity) {
		Boolean isOnboarding = goeventPrefs.getBoolean(GOUtils.getOnboardingIsFinishedKey(), false);
		// Onboarding owns the permission flow when it is enabled and either unfinished or finished
		// without location granted. For example: enabled, finished, location denied gives true,
		// and the method returns.
		Boolean hasOnboarding = OnboardingConfig.isEnabled() && (!isOnboarding || isOnboarding && !isLocationGranted());

		// Also returns when a connected manager already exists, so repeated calls from activities
		// do not restart scanning.
		if (isPermissionPromptShowing(activity) || !isBeaconScanningEnabled() || (proximityManager != null && proximityManager.isConnected()) || hasOnboarding) {
			return;
		}

		if (isLocationGranted()) {
			startMonitoringOrPromptBluetooth(activity);
		} else {
			// The listener gets this manager and the activity so it can continue the flow once the
			// user answers.
			locationPermissionListener = new BeaconPermissionListener(this, PermissionHelper.PermissionCode.LOCATION, activity);
			PermissionHelper.with(activity).requestLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION, true, this.locationPermissionListener);
		}
	}

	@Override
	public void flush(Context context) {
		// Always stops first. It restarts only if an earlier startMonitoring passed its checks,
		// and startMonitoring checks again, so outside the event period flush just stops scanning
		// while monitoringActive stays true.
		stopMonitoring();
		if (monitoringActive) {
			startMonitoring();
		}
	}

	public boolean isBluetoothEnable() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
	}

	public boolean isLocationGranted() {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onEvent(BluetoothDeviceEvent event) {
		// The cast holds because the scan context configures only iBeacon regions.
		IBeaconDeviceEvent iBeaconDeviceEvent = (IBeaconDeviceEvent) event;
		EventType eventType = iBeaconDeviceEvent.getEventType();
		Log.d(LOG_TAG, eventType + " fired");
		// regionProvider is set by startMonitoring before any scan is initialised, so it exists
		// when events arrive.
		GOBeaconRegion<IBeaconRegion> associatedRegion = regionProvider.findGoBeaconRegion(iBeaconDeviceEvent.getRegion());

		GOMetricsManager metrics = GOMetricsManager.from(context);
		// Events whose region matches no configured GO region are ignored.
		if (associatedRegion != null) {
			switch (eventType) {
				case SPACE_ENTERED:
					// Timing starts on enter and stops on leave under the same region identifier,
					// which gives a stay duration per region.
					metrics.startTiming("feature_beacon", "region_timing", associatedRegion.getIdentifier());
					metrics.sendEvent("feature_beacon", "region_enter", associatedRegion.getIdentifier(), null);

					fireTriggers(associatedRegion, GOBeaconTrigger.TriggerMode.onEnter);

					break;
				case SPACE_ABANDONED:
					metrics.stopTiming("feature_beacon", "region_timing", associatedRegion.getIdentifier());
					metrics.sendEvent("feature_beacon", "region_leave", associatedRegion.getIdentifier(), null);

					fireTriggers(associatedRegion, GOBeaconTrigger.TriggerMode.onExit);

					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onScanStart() {
		Log.d(LOG_TAG, "scan started");
	}

	@Override
	public void onScanStop() {
		Log.d(LOG_TAG, "scan stopped");
		// Scanning ends at a scan stop once the current period is no longer During.
		if (GOConfigManager.from(context).getCurrentPeriod() != Constants.GOSchedulePeriod.During) {
			stopMonitoring();
		}
	}

	/**
	 * Starts monitoring the configured beacon regions during the event period.
	 * Any existing connection is stopped first.
	 */
	public void startMonitoring() {
		if (!canStartMonitoring()) {
			return;
		}
		// Set before the region check, so even with an empty config a later flush reads the config
		// again.
		monitoringActive = true;

		// The old manager must be detached and disconnected before the field is replaced, or it
		// would keep scanning and delivering events.
		stopMonitoring();
		monitoredRegions = new ArrayList<>();
		regionProvider = new GOBeaconRegionProvider<>(context, GOConfigManager.from(context).getString("beacons_config"));
		// With no configured regions no new manager is created.
		if (regionProvider.getGoBeaconRegion().isEmpty()) {
			return;
		}

		for (GOBeaconRegion<IBeaconRegion> region : regionProvider.getGoBeaconRegion()) {
			BeaconRegion iBeaconRegion = new BeaconRegion.Builder()
					.setProximity(region.getUuid())
					.setMajor(region.getMajor())
					.setMinor(region.getMinor())
					.build();
			// Attaching the Kontakt region lets findGoBeaconRegion map an event's region back to
			// its GO region.
			region.attachManufacturerBeaconRegion(iBeaconRegion);
			monitoredRegions.add(iBeaconRegion);
		}

		// initializing the Kontakt beacons library
		KontaktSDK.initialize(context);
		proximityManager = new KontaktProximityManager(context);

		// Only enter and abandon events are requested, matching the two cases onEvent handles.
		IBeaconScanContext iBeaconScanContext = new IBeaconScanContext.Builder()
				.setIBeaconRegions(monitoredRegions)
				.setEventTypes(Arrays.asList(EventType.SPACE_ENTERED, EventType.SPACE_ABANDONED))
				.build();

		// Both scan period values are 10 000 ms (10 seconds each); scan mode 0 is passed as a raw
		// value.
		scanContext = new ScanContext.Builder()
				.setScanPeriod(new ScanPeriod(TimeUnit.SECONDS.toMillis(10), TimeUnit.SECONDS.toMillis(10)))
				.setScanMode(0)
				.setActivityCheckConfiguration(ActivityCheckConfiguration.MINIMAL)
				.setForceScanConfiguration(ForceScanConfiguration.MINIMAL)
				.setIBeaconScanContext(iBeaconScanContext)
				.build();

		// Setup completes asynchronously through the ready listener, which is handed this manager.
		proximityManager.initializeScan(scanContext, new BeaconServiceReadyListener(this));
	}

	/**
	 * Stops monitoring if a proximity manager exists.
	 */
	public void stopMonitoring() {
		// A manager that is still initializing is detached and disconnected as well.
		if (proximityManager != null) {
			// Detaching first stops further events reaching onEvent; monitoringActive is left set,
			// so flush can restart.
			proximityManager.detachListener(this);
			proximityManager.disconnect();
		}
	}

	private boolean canStartMonitoring() {
		// Both conditions must hold: scanning is enabled and the configured period is During.
		return isBeaconScanningEnabled() && GOConfigManager.from(context).getCurrentPeriod() == Constants.GOSchedulePeriod.During;
	}

	private boolean isBeaconScanningEnabled() {
		// All three must hold: both Bluetooth permissions granted, the device supports BLE, and
		// config key "beacons_enabled" is true.
		return hasBluetoothPermissions() &&
				context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) &&
				GOConfigManager.from(context).getBoolean("beacons_enabled");
	}

	/**
	 * if Bluetooth adapter is enabled, beacon monitoring is started
	 * otherwise, if it was not shown before and the event period is near, a welcome alert dialog
	 * is shown asking to enable Bluetooth
	 */
	final void startMonitoringOrPromptBluetooth(FragmentActivity activity) {
		if (isBluetoothEnable()) {
			startMonitoring();
			return;
		}
		// enable bluetooth
		Boolean beaconWelcomeAlertHasBeenShown = beaconPrefs.getBoolean("WELCOME_ALERT_BEACON_ALREADY_OPENED", false);
		// Uses BEACONS_ALERT_DEFAULT_DATE_PLUS (-3) and 0 as offsets, so the dialog window differs
		// from the one that gates monitoring.
		if (!beaconWelcomeAlertHasBeenShown && GOConfigManager.from(context).getCurrentPeriod(BEACONS_ALERT_DEFAULT_DATE_PLUS, 0) == Constants.GOSchedulePeriod.During) {
			String title = GOTextManager.from(context).getString(106601);
			String message = GOTextManager.from(context).getString(106603);

			welcomeDialog = new AlertDialog.Builder(activity).create();
			welcomeDialog.setTitle(title);
			welcomeDialog.setMessage(message);
			// Touching outside does not dismiss it; the user has to pick a button.
			welcomeDialog.setCanceledOnTouchOutside(false);
			// The dismiss and button listeners all receive this manager so they can act on it
			// after the user answers.
			welcomeDialog.setOnDismissListener(new BeaconWelcomeDismissListener(this));
			welcomeDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					GOTextManager.from(context).getString(106604),
					new BluetoothEnableClickListener(this, activity));

			welcomeDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					GOTextManager.from(context).getString(105),
					new BluetoothDeniedClickListener(this));
			welcomeDialog.show();
		}
	}

	/**
	 * Fires the triggers from a given GO region in the event of a region entry or exit.
	 */
	private void fireTriggers(GOBeaconRegion<IBeaconRegion> associatedRegion, GOBeaconTrigger.TriggerMode triggerType) {
		for (GOBeaconTrigger trigger : associatedRegion.getTriggers()) {
			// Each trigger decides for itself whether it responds to this enter or exit mode.
			if (trigger.shouldRespondOnEnterExit(triggerType, context)) {
				trigger.fire(context);
				// The metric label joins region and trigger id, e.g. region "hall" with trigger id
				// 4 gives "hall_4".
				GOMetricsManager.from(context).sendEvent("feature_beacon", "trigger", associatedRegion.getIdentifier() + "_" + trigger.getId(), null);
			}
		}
	}

	private boolean isPermissionPromptShowing(FragmentActivity activity) {
		// True while either the welcome dialog or the same location popup is displayed;
		// checkPermissionToStartMonitoring then returns.
		return (welcomeDialog != null && welcomeDialog.isShowing()) ||
				(locationPermissionListener != null && PermissionHelper.with(activity).isSamePermissionPopupIsAlreadyDisplayed(locationPermissionListener));
	}
}
