package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.allevan.android.goevent.goframework.facebook.GOFacebook;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Usage metrics: events, views, timings and user properties. There is no analytics service: every
 * hit is written to the log under the tag "GOMetrics". Once the user turns metrics off, nothing is
 * sent any more.
 */
public class GOMetricsManager implements GOManager {

    private static final String TAG = "GOMetrics";

    private static GOMetricsManager instance;

    private final SharedPreferences preferences;

    /**
     * Start times (elapsed ms) of the running timings, by category/action/label.
     */
    private final Map<String, Long> timings = new HashMap<>();

    private boolean active;

    /**
     * The user identity attached to the metrics.
     */
    final Identity kissMetrics;

    private GOMetricsManager(Context context) {
        this.preferences = new SecureSharedPreferences(GOUtils.SHARED_PREFS, context.getApplicationContext());
        this.active = preferences.getBoolean(GOUtils.getMetricsKey(), true);
        this.kissMetrics = new Identity(preferences);
        // Signing out of Facebook forgets the identity.
        GOFacebook.from(context).registerUserListener(context, new FacebookIdentityListener(this));
    }

    public static GOMetricsManager from(Context context) {
        if (instance == null) {
            instance = new GOMetricsManager(context);
        }
        return instance;
    }

    /**
     * Path segment for a URL inside a view path, e.g. "/external/" + encodeUrlTheMetricsWay(url).
     */
    public static String encodeUrlTheMetricsWay(String url) {
        return Uri.encode(url);
    }

    /**
     * The share type of a share action: share_track → track, share_radio → radio, share_media →
     * media; other actions (tweet) as they are.
     */
    public static String userMetricsShareTypeForAction(String action) {
        return action.startsWith("share_") ? action.substring("share_".length()) : action;
    }

    public boolean isMetricsEnabled() {
        return active;
    }

    /**
     * Turns metrics on or off and remembers the choice. Null counts as off.
     */
    public void setActive(Boolean on) {
        active = Boolean.TRUE.equals(on);
        preferences.edit().putBoolean(GOUtils.getMetricsKey(), active).apply();
    }

    public void sendEvent(String category, String action, String label, Long value) {
        send(String.format(Locale.US, "event %s/%s/%s value=%s", category, action, label, value));
    }

    public void sendQuantcastEvent(String category, String action, String label, Long value) {
        send(String.format(Locale.US, "quantcast event %s/%s/%s value=%s", category, action, label, value));
    }

    public void sendView(String path) {
        send("view " + path);
    }

    public void sendSocial(String network, String action, String target) {
        send(String.format(Locale.US, "social %s/%s/%s", network, action, target));
    }

    public void sendUserEvent(String type, Bundle params) {
        StringBuilder text = new StringBuilder("user event ").append(type);
        if (params != null) {
            for (String key : params.keySet()) {
                text.append(' ').append(key).append('=').append(params.get(key));
            }
        }
        send(text.toString());
    }

    public void sendException(String description, boolean fatal) {
        send(String.format(Locale.US, "exception fatal=%b %s", fatal, description));
    }

    public void setUserProperty(String name, String value) {
        send(String.format(Locale.US, "user property %s=%s", name, value));
    }

    public void startTiming(String category, String action, String label) {
        synchronized (timings) {
            timings.put(getTimingKey(category, action, label), SystemClock.elapsedRealtime());
        }
    }

    /**
     * Sends the time since the matching startTiming; without one, nothing.
     */
    public void stopTiming(String category, String action, String label) {
        String key = getTimingKey(category, action, label);
        Long start;
        synchronized (timings) {
            start = timings.remove(key);
        }
        if (start != null) {
            send(String.format(Locale.US, "timing %s ms=%d", key, SystemClock.elapsedRealtime() - start));
        }
    }

    /**
     * No analytics service to set up: hits go to the log.
     */
    public void setupSegmentIO() {
    }

    /**
     * Reports a crash of the current thread as a fatal exception, then lets the previous handler
     * deal with it.
     */
    public void setDefaultUncaughtExceptionHandlerToCurrentThread() {
        Thread thread = Thread.currentThread();
        thread.setUncaughtExceptionHandler(new MetricsExceptionHandler(this, thread.getUncaughtExceptionHandler()));
    }

    /**
     * Hits are logged as they are sent, so none wait to be dispatched.
     */
    public void dispatchMetrics() {
    }

    @Override
    public void flush(Context context) {
    }

    private static String getTimingKey(String category, String action, String label) {
        return category + "/" + action + "/" + label;
    }

    private void send(String hit) {
        if (active) {
            Log.i(TAG, hit);
        }
    }

    /**
     * The user identity that metrics are tied to (the Facebook id, kept in the settings).
     */
    static final class Identity {
        private final SharedPreferences preferences;

        Identity(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        /**
         * Forgets the identity, e.g. when the user signs out of Facebook.
         */
        void clearIdentity() {
            preferences.edit()
                    .remove(GOUtils.getMetricsFacebookIdKey())
                    .remove(GOUtils.getMetricsFacebookIdentityTimeKey())
                    .apply();
        }
    }
}
