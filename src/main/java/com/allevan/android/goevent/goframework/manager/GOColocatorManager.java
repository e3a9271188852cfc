/*
 * Starts and stops the CoLocator library from configuration: an app key ("pelvevik_appkey"), an
 * active date window, and a user opt-out stored in the "goevent" preferences. startStopIfNeeded
 * requests location permission when CoLocator should run and stops it otherwise.
 * updateColocatorState, also reached through flush, does the actual init or stop once enabled is
 * true. The running flag records whether init has happened, so CoLocator is not initialised twice.
 */
package com.allevan.android.goevent.goframework.manager;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.base.onboarding.config.OnboardingConfig;

import java.util.Date;

import net.pelvevik.androidcolocator.CoLocator;

public class GOColocatorManager implements GOManager {
	public static final String LOG_TAG = GOColocatorManager.class.getSimpleName();
	/**
	 * Appended to the app key to form the endpoint, e.g. key "abc" gives
	 * "abc.colocator.net:443/socket".
	 */
	public static final String CC_ENDPOINT_URL_SUFFIX = ".colocator.net:443/socket";
	public static final boolean USE_TEST_ENDPOINT = false;
	/**
	 * Start offset used for the general event period only when the dedicated dates give Unknown.
	 */
	public static final int CC_DEFAULT_FESTIVAL_START_DATE_PLUS = -1;
	private static GOColocatorManager instance;

	public static final String CC_USER_ALIAS_KEY = "gc_user_id";
	private Context context;

	private boolean running = false;
	/**
	 * updateColocatorState does nothing while this is false; nothing in this class sets it to
	 * true.
	 */
	boolean enabled = false;
	private PermissionHelper.RequestPermissionListener locationListener;

	private GOColocatorManager(final Context context) {
		this.context = context.getApplicationContext();

		// fail safe fallback - should not happen
		if (this.context == null) {
			this.context = context;
		}
	}

	/**
	 * Starts or stops the CoLocator depending on the current configuration, once enabled.
	 */
	final void updateColocatorState() {
		if (!enabled) {
			return;
		}

		// A running instance is only ever stopped here and a stopped one only started, so init
		// happens at most once per running phase.
		if (running) {
			if (!isColocatorEnabled()) {
				stop();
			}
		} else {
			if (isColocatorEnabled()) {
				// The cast relies on context being the application context taken in the
				// constructor.
				CoLocator.init((Application) context, buildEndpointUrl(), GOConfigManager.from(context).getString("pelvevik_appkey"));
				running = true;
				// The alias is set right after init; an absent user id is sent as an empty string.
				CoLocator.instance().setAlias(CC_USER_ALIAS_KEY, new SecureSharedPreferences("goevent", context).getString(GOUtils.getGcUserIdKey(), ""));
			}
		}
	}

	private boolean isColocatorEnabled() {
		// All three must hold: an app key exists, the date window is active, and the user has not
		// disabled CoLocator.
		return isAvailable() && isInActivePeriod() && !new SecureSharedPreferences("goevent", context).getBoolean(GOUtils.getColocatorDisable(), false);
	}

	private boolean isInActivePeriod() {
		GOConfigManager configManager = GOConfigManager.from(context);
		Date pelvevikDateStart = GCSQLiteUtils.dateFromSQLiteDate(configManager.getString("pelvevik_date_start"));
		Date pelvevikDateEnd = GCSQLiteUtils.dateFromSQLiteDate(configManager.getString("pelvevik_date_end"));

		// The PelveVik dates take precedence; only when they give Unknown is the general
		// event period used, with CC_DEFAULT_FESTIVAL_START_DATE_PLUS (-1) applied to the start.
		final Constants.GOSchedulePeriod pelveVikPeriod = configManager.getGenericCurrentPeriod(pelvevikDateStart, pelvevikDateEnd, 0, 0);
		if (pelveVikPeriod != Constants.GOSchedulePeriod.Unknown) {
			return pelveVikPeriod == Constants.GOSchedulePeriod.During;
		}

		final Constants.GOSchedulePeriod generalPeriod = configManager.getCurrentPeriod(CC_DEFAULT_FESTIVAL_START_DATE_PLUS, 0);
		return generalPeriod == Constants.GOSchedulePeriod.During;
	}

	public static GOColocatorManager from(Context context) {
		if (instance == null) {
			instance = new GOColocatorManager(context);
		}
		return instance;
	}

	@Override
	public void flush(final Context context) {
		updateColocatorState();
	}

	/**
	 * The CoLocator is available when an app key is configured.
	 */
	public boolean isAvailable() {
		// The endpoint is null exactly when the app key is empty, so this only checks for a
		// configured key.
		return !TextUtils.isEmpty(buildEndpointUrl());
	}

	public void startStopIfNeeded(FragmentActivity activity) {
		if (isColocatorEnabled()) {
			requestLocationForColocator(activity);
		} else {
			stop();
		}
	}

	public void stop() {
		// Destroys any existing CoLocator instance, even one this manager did not start, then
		// clears running so a later update initialises again.
		final CoLocator instance = CoLocator.instance();
		if (instance != null) {
			instance.destroy();
		}
		running = false;
	}

	private void requestLocationForColocator(FragmentActivity activity) {
		SharedPreferences goeventPrefs = new SecureSharedPreferences("goevent", context);
		Boolean isOnboarding = goeventPrefs.getBoolean(GOUtils.getOnboardingIsFinishedKey(), false);
		// Same rule as the beacon manager: onboarding handles the location request when enabled
		// and unfinished, or finished without the permission.
		Boolean hasOnboarding = OnboardingConfig.isEnabled() && (!isOnboarding || isOnboarding && !PermissionHelper.with(activity).isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION));

		if (hasOnboarding) {
			return;
		}
		// The listener receives this manager so it can continue once location is granted.
		locationListener = new ColocatorPermissionListener(this, PermissionHelper.PermissionCode.LOCATION);
		final PermissionHelper permissionHelper = PermissionHelper.with(activity);
		permissionHelper.requestLocationPermission(Manifest.permission.ACCESS_FINE_LOCATION, true, locationListener);
	}

	private String buildEndpointUrl() {
		String pelvevikAppKey = GOConfigManager.from(context).getString("pelvevik_appkey");
		if (!TextUtils.isEmpty(pelvevikAppKey)) {
			return String.format("%s%s", pelvevikAppKey, CC_ENDPOINT_URL_SUFFIX);
		}
		return null;
	}
}
