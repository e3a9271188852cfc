package com.allevan.android.goevent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOMobileHomeScreenManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.root.mobile.MainMobileActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * For the tests that begin where the user does: the app's start (GoeventApplication from the
 * manifest, then the launcher activity), as Android runs it.
 */
public final class AppStart {

    private AppStart() {
    }

    /** Starts the manifest's content providers (the Facebook SDK's among them), as Android does at start. */
    public static void startContentProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority);
            if (client != null) {
                client.close();
            }
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static SecureSharedPreferences prefs() {
        return new SecureSharedPreferences("goevent", RuntimeEnvironment.getApplication());
    }

    public static String sqlDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /** Makes the feature the home screen from an hour ago on (table MobileHomeScreen). */
    public static void homeFeature(String feature) {
        Context app = RuntimeEnvironment.getApplication();
        GOSQLiteProvider.getInstance(app).getDatabase().execSQL("INSERT INTO MobileHomeScreen (date_start, feature_url) VALUES (?, ?)",
                new Object[] {sqlDate(System.currentTimeMillis() - 3600000), feature});
        GOMobileHomeScreenManager.from(app).flush(app);
    }

    /** Sets the config key (table Config) and has the app read the config again. */
    public static void setConfig(String key, String value) {
        Context app = RuntimeEnvironment.getApplication();
        GOSQLiteProvider.getInstance(app).getDatabase().execSQL("INSERT OR REPLACE INTO Config (key, value) VALUES (?, ?)", new Object[] {key, value});
        GOConfigManager.from(app).flush(app);
    }

    /** Launches the main activity past the interstitial ad; home is "network" (the albums); the onboarding is done when told. */
    public static ActivityController<MainMobileActivity> launch(Intent intent, boolean onboardingDone) {
        homeFeature("network");
        prefs().edit().putBoolean(GOUtils.getOnboardingIsFinishedKey(), onboardingDone).apply();
        ActivityController<MainMobileActivity> controller = Robolectric.buildActivity(MainMobileActivity.class, intent).setup();
        idle(10000);
        return controller;
    }

    public static MainMobileActivity launchHome() {
        return launch(null, true).get();
    }

    public static Fragment current(MainMobileActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** The screen's list once its loader has filled it (the loaders run on threads of their own), or after 5 s. */
    public static ListView loadedList(View screen) {
        ListView list = screen.findViewById(android.R.id.list);
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    public static ListView loadedList(Activity screen) {
        return loadedList(screen.getWindow().getDecorView());
    }

    /** The list's schedule rows, without the search row, headers and ads. */
    public static List<GODatabaseHashMap> rows(ListAdapter adapter) {
        List<GODatabaseHashMap> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof GODatabaseHashMap) {
                rows.add((GODatabaseHashMap) adapter.getItem(i));
            }
        }
        return rows;
    }

    /** The position of the row with the title. */
    public static int positionOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof GODatabaseHashMap && title.equals(((GODatabaseHashMap) item).getString("Title"))) {
                return i;
            }
        }
        throw new AssertionError(title + " is not listed");
    }
}
