/*
 * Process-wide start-up. It uses the stored version code to decide whether this is a fresh install
 * or an upgrade, wipes cached data to match, makes sure a random user id exists, and builds the
 * list of managers that flushManagers walks. It then sets up push messaging, tags crash reports,
 * stores the new version code and registers the notification manager for activity lifecycle
 * events. The memory callbacks shrink the image cache, and onTerminate stops the colocator and
 * sends pending metrics.
 */
package com.allevan.android.goevent.root;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.allevan.android.goevent.goframework.firebase.messaging.GOMessagingRegistrationService;
import com.allevan.android.goevent.goframework.firebase.messaging.MessagingRegistrationHelper;
import com.allevan.android.goevent.goframework.manager.GOAccountManager;
import com.allevan.android.goevent.goframework.manager.GOAdManager;
import com.allevan.android.goevent.goframework.manager.GOAlertManager;
import com.allevan.android.goevent.goframework.manager.GOAudioManager;
import com.allevan.android.goevent.goframework.manager.GOBeaconManager;
import com.allevan.android.goevent.goframework.manager.GOColocatorManager;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOImageManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOManager;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOMobileHomeScreenManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.GOResourceManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.GOTutorialManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.ota.GOUpdateService;
import com.allevan.android.goevent.goframework.provider.FeedDatabase;
import com.allevan.android.goevent.goframework.provider.MultimediaDatabase;
import com.allevan.android.goevent.goframework.provider.UserDataDatabase;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOAppInfo;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUserSession;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.journey.FanJourneyManager;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;
import com.quantcast.measurement.service.QuantcastClient;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class GoeventApplication extends MultiDexApplication {

	/**
	 * Filled in onCreate in a fixed order; flushManagers calls flush on each manager in that
	 * order.
	 */
	private ArrayList<GOManager> managers = new ArrayList<GOManager>();

	/**
	 * Activity class used as the home screen; a subclass can return another one.
	 */
	public Class<?> getHomeActivityClass(){
		return MainMobileActivity.class;
	}

	public void flushManagers() {
		for (GOManager mgr : managers) {
			mgr.flush(this);
		}
	}

	/**
	 * Sets up push messaging when notifications are enabled. It cancels any alarms for the
	 * registration service, then registers the Firebase token when none is registered for the
	 * current language.
	 */
	public void initMessaging() {
		// just initialise if a Firebase project has been specified
		final String senderId = "YOUR_FIREBASE_SENDER_ID";
		// An empty sender id means no Firebase project, so nothing is set up.
		if (TextUtils.isEmpty(senderId)) {
			return;
		}

        SecureSharedPreferences secureSharedPreferences = new SecureSharedPreferences("goevent", this);

		// The notification preference defaults to true, so messaging is set up unless it was
		// turned off.
		if(secureSharedPreferences.getBoolean(GOUtils.getNotification(), true)) {
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);


			Intent registerIntent = GOMessagingRegistrationService.Companion.newRegisterIntent(getApplicationContext(), "");
			// An alarm PendingIntent for the same service intent and request code 0 matches this
			// one, so cancel removes it; the unregister intent is handled the same way below.
			PendingIntent registerPendingIntent = PendingIntent.getService(this, 0, registerIntent, 0);
			am.cancel(registerPendingIntent);

			Intent unregisterIntent = GOMessagingRegistrationService.Companion.newUnregisterIntent(getApplicationContext());
			PendingIntent unregisterPendingIntent = PendingIntent.getService(this, 0, unregisterIntent, 0);
			am.cancel(unregisterPendingIntent);
			
			final String language = GOLocaleManager.Companion.from(this).getLanguageStringCode();
			// Registration is checked per language, so switching from en to fr triggers a new
			// registration.
			if (!MessagingRegistrationHelper.isRegistered(this, language)) {
				String token = FirebaseInstanceId.getInstance().getToken();
				// getToken can return null before Firebase has a token; then no registration is
				// started here.
				if (!TextUtils.isEmpty(token)) {
					startService(GOMessagingRegistrationService.Companion.newRegisterIntent(this, token));
				}
			}
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		SharedPreferences sharedPreferences = new SecureSharedPreferences("goevent", this);

		int currentVersionCode = GOAppInfo.INSTANCE.getApplicationVersionCode(this, 0);
		// -1 means no version was ever stored, i.e. the first launch after install.
		int savedVersionCode = sharedPreferences.getInt(GOUtils.getApplicationVersionKey(), -1);
		// Example: stored 41 and current 42 gives upgraded true and just-installed false. Stored
		// -1 gives both true, since -1 is below any version code of 0 or more.
		boolean versionUpgraded = savedVersionCode < currentVersionCode;
		boolean applicationJustInstalled = savedVersionCode == -1;

		String userId = sharedPreferences.getString(GOUtils.getGcUserIdKey(), "");
		// Measurement starts only when the partner manager reports isLnePartner.
		if (PartnerManager.Companion.getInstance().isLnePartner()) {
			QuantcastClient.startQuantcast(this, "YOUR_QUANTCAST_API_KEY", userId, null);
		}

		Fabric.with(this, new Crashlytics());

		// On a fresh install, the feed, multimedia and user-data databases are deleted before the
		// managers below are created.
		if (applicationJustInstalled) {
			FeedDatabase.delete(this);
			MultimediaDatabase.delete(this);
			UserDataDatabase.delete(this);
		}

		// The list is rebuilt from empty, starting with the locale manager, which comes ahead of
		// the upgrade cleanup.
		managers.clear();
		managers.add(GOLocaleManager.Companion.from(this));
		
		if (versionUpgraded) {
			// clean resources of previous versions
			GOFileUtils.deleteHierarchy(new File(GOFileUtils.getResourcesPath(this)));
			// clean sqlite database
			GOSQLiteProvider.getInstance(this).delete();
			// put the images version to build version at first launch after an update
			GOUpdateService.initialiseImagesVersionToBundleVersion(this);
            // The messaging preferences file is also wiped on every upgrade.
            new SecureSharedPreferences(GOUtils.getMessagingPrefs(), this).edit().clear().apply();
		}
		
		// Runs on every launch, not only after an upgrade.
		GOSQLiteProvider.getInstance(this).deleteDeprecatedDatabases();

		if (TextUtils.isEmpty(userId)) {
			// for the very first launch
			userId = UUID.randomUUID().toString();
			sharedPreferences.edit().putString(GOUtils.getGcUserIdKey(), userId).apply();
		}

		managers.add(GOResourceManager.from(this));
		managers.add(GOMetricsManager.from(this));
		managers.add(GOConfigManager.from(this));
		managers.add(GOImageManager.from(this));
		managers.add(GOTextManager.from(this));
		managers.add(GOFavoriteManager.from(this));
		managers.add(GOUpdateManager.from(this));
		managers.add(GOAlertManager.from(this));
		managers.add(GOAudioManager.from(this));
		managers.add(GOMobileHomeScreenManager.from(this));
		managers.add(GOMapManager.from(this));
		managers.add(GOTutorialManager.from(this));
		managers.add(GODateManager.from(this));
		managers.add(GOAdManager.Companion.from(this));
		managers.add(GOAccountManager.from(this));
		managers.add(GOTagManager.from(this));
		managers.add(GOLocationManager.from(this));
		managers.add(GOColorManager.from(this));
		managers.add(FriendsFinderManager.from(this));
		managers.add(GOBeaconManager.from(this));
		managers.add(GOColocatorManager.from(this));
		managers.add(GORatingManager.from(this));
		managers.add(FanJourneyManager.Companion.from(this));

		// Session data is cleared on every process start.
		GOUserSession.clear();
		
		// Messaging setup uses the language code from the locale manager.
		initMessaging();

		// The new version code is stored only at the end of setup, so a crash before this point
		// makes the next launch repeat the upgrade cleanup. Alerts are reset once per upgrade.
		if (versionUpgraded) {
			sharedPreferences.edit().putInt(GOUtils.getApplicationVersionKey(), currentVersionCode).apply();
			GOAlertManager.from(this).resetAll();
		}

		// Called after the user id was generated and saved above.
		setupCrashlytics();

		// From here on, the notification manager receives lifecycle callbacks for every activity.
		registerActivityLifecycleCallbacks(GONotificationManager.Companion.getInstance(this));
	}

	/**
	 * Tags crash reports with the user id, the project, application, product, schedule, image and
	 * map versions, and the current language.
	 */
	public void setupCrashlytics() {
		Crashlytics.setUserIdentifier(new SecureSharedPreferences("goevent", this).getString(GOUtils.getGcUserIdKey(), ""));
		Crashlytics.setString("Project Name", GOAppInfo.INSTANCE.getProjectName(getApplicationContext()));
		Crashlytics.setString("Application Version", GOAppInfo.INSTANCE.getProjectVersionName(getApplicationContext()));
		Crashlytics.setString("Goevent Version", GOAppInfo.INSTANCE.getProductVersionName());
		Crashlytics.setString("Schedule Version",GOAppInfo.INSTANCE.getScheduleVersion(getApplicationContext()));
		Crashlytics.setString("Image Version", GOAppInfo.INSTANCE.getImagesVersion(getApplicationContext()));
		Crashlytics.setString("Map Version", GOAppInfo.INSTANCE.getMapVersion(getApplicationContext()));
		Crashlytics.setString("Language", GOLocaleManager.Companion.from(getApplicationContext()).getLanguageStringCode());
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// clear the image cache
		GOImageManager.from(getApplicationContext()).clearMemory();
	}

	@Override
	public void onTerminate() {

		// Stops the colocator first, then pushes any pending metrics before the application ends.
		GOColocatorManager.from(this).stop();
		GOMetricsManager.from(this).dispatchMetrics();

		super.onTerminate();
	}

	@Override
	public void onTrimMemory(int level) {
		// The trim level is passed through unchanged to the image manager.
		super.onTrimMemory(level);

		// clear the image cache
		GOImageManager.from(getApplicationContext()).trimMemory(level);
	}
}
