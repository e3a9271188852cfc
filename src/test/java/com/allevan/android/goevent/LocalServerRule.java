package com.allevan.android.goevent;

import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.allevan.android.goevent.gcframework.util.GCSyncService;
import com.allevan.android.goevent.goframework.facebook.GOFacebook;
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
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;
import com.allevan.android.goevent.goframework.manager.GOMobileHomeScreenManager;
import com.allevan.android.goevent.goframework.manager.GONotificationManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.GOUpdateManager;
import com.allevan.android.goevent.goframework.manager.map.GOMapManager;
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.PermissionHelper;
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager;
import com.allevan.android.goevent.modules.journey.FanJourneyManager;
import com.allevan.android.goevent.modules.store.StoreManager;
import com.allevan.android.goevent.stubs.server.LocalServer;

import net.pelvevik.androidcolocator.CoLocator;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * For the tests of jobs that talk to the app's servers: starts the local stand-in server and
 * points the app's requests at it (GCSyncService.SERVER_PROPERTY); afterwards stops it, clears the
 * setting and forgets the app's singletons, which would otherwise outlive the test's application
 * (before the test too, for those an earlier test's application left).
 */
public class LocalServerRule extends ExternalResource {

    public final LocalServer server = new LocalServer();

    @Override
    protected void before() throws Throwable {
        // the application registered its notification manager for the activities' lifecycle as it
        // started, and made the audio manager that the menu bar asks before any screen does
        Object notifications = ReflectionHelpers.getStaticField(GONotificationManager.class, "instance");
        Object audio = ReflectionHelpers.getStaticField(GOAudioManager.class, "instance");
        forgetSingletons();
        ReflectionHelpers.setStaticField(GONotificationManager.class, "instance", notifications);
        ReflectionHelpers.setStaticField(GOAudioManager.class, "instance", audio);
        System.setProperty(GCSyncService.SERVER_PROPERTY, "http://127.0.0.1:" + server.start(0));
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty(GCSyncService.SERVER_PROPERTY);
        closeDatabaseAndForgetSingletons();
    }

    /** Closes the schedule database and forgets the app's singletons; the tests without the server call it too. */
    public static void closeDatabaseAndForgetSingletons() {
        GOSQLiteProvider provider = ReflectionHelpers.getStaticField(GOSQLiteProvider.class, "instance");
        if (provider != null) {
            provider.getDatabase().close();
        }
        forgetSingletons();
    }

    /** Forgets the app's singletons, also those an earlier test's application left behind. */
    private static void forgetSingletons() {
        for (Class<?> singleton : new Class<?>[] {GOSQLiteProvider.class, GOUpdateManager.class, GORatingManager.class,
                GOAccountManager.class, GOFavoriteManager.class, GOFacebook.class, GOConfigManager.class, GOImageManager.class,
                GOTextManager.class, GOAlertManager.class, GOMobileHomeScreenManager.class, GOAdManager.class,
                GOTagManager.class, GOColorManager.class, GOMetricsManager.class, GOLocaleManager.class,
                GOBeaconManager.class, GOColocatorManager.class, GONotificationManager.class, FanJourneyManager.class,
                GODateManager.class, GOLocationManager.class, GOAudioManager.class, FriendsFinderManager.class, PermissionHelper.class}) {
            ReflectionHelpers.setStaticField(singleton, "instance", null);
        }
        ReflectionHelpers.setStaticField(GOMapManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(StoreManager.class, "sharedInstance", null);
        ReflectionHelpers.setStaticField(GCSyncService.class, "httpClient", null);
        ReflectionHelpers.setStaticField(CoLocator.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Runs the services the app has started (IntentServices), in order, as the system would. */
    public static void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            Class<? extends IntentService> service = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
            Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
        }
    }
}
