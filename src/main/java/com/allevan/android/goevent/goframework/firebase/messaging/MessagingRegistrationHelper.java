package com.allevan.android.goevent.goframework.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.util.GOUtils;

/**
 * The push registration as stored in the messaging preferences: the token registered with the
 * push server, its language, and the state of the registration.
 */
public class MessagingRegistrationHelper {

    public static final int STATE_UNREGISTERED = 0;
    public static final int STATE_REGISTERING = 1;
    public static final int STATE_REGISTERED = 2;
    public static final int STATE_UNREGISTERING = 3;

    private MessagingRegistrationHelper() {
    }

    static SharedPreferences getPreferences(Context context) {
        return new SecureSharedPreferences(GOUtils.getMessagingPrefs(), context);
    }

    /**
     * True when a token is registered for that language (a language change calls for a new
     * registration).
     */
    public static boolean isRegistered(Context context, String language) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getInt(GOUtils.getMessagingRegistrationStateKey(), STATE_UNREGISTERED) == STATE_REGISTERED
                && !TextUtils.isEmpty(preferences.getString(GOUtils.getMessagingRegistrationIdKey(), null))
                && TextUtils.equals(language, preferences.getString(GOUtils.getMessagingRegistrationLangKey(), null));
    }

    static String getRegistrationId(Context context) {
        return getPreferences(context).getString(GOUtils.getMessagingRegistrationIdKey(), null);
    }

    static void setState(Context context, int state) {
        getPreferences(context).edit().putInt(GOUtils.getMessagingRegistrationStateKey(), state).apply();
    }

    static void setRegistered(Context context, String token, String language) {
        getPreferences(context).edit()
                .putString(GOUtils.getMessagingRegistrationIdKey(), token)
                .putString(GOUtils.getMessagingRegistrationLangKey(), language)
                .putInt(GOUtils.getMessagingRegistrationStateKey(), STATE_REGISTERED)
                .remove(GOUtils.getMessagingRegisteringBackoffKey())
                .apply();
    }

    static void setUnregistered(Context context) {
        getPreferences(context).edit()
                .remove(GOUtils.getMessagingRegistrationIdKey())
                .remove(GOUtils.getMessagingRegistrationLangKey())
                .putInt(GOUtils.getMessagingRegistrationStateKey(), STATE_UNREGISTERED)
                .remove(GOUtils.getMessagingUnregisteringBackoffKey())
                .apply();
    }

    /**
     * The delay before the next try under that backoff key (starting at initialDelay), and doubles
     * the one after, up to maxDelay.
     */
    static long nextBackoff(Context context, String backoffKey, long initialDelay, long maxDelay) {
        SharedPreferences preferences = getPreferences(context);
        long delay = preferences.getLong(backoffKey, initialDelay);
        preferences.edit().putLong(backoffKey, Math.min(delay * 2, maxDelay)).apply();
        return delay;
    }
}
