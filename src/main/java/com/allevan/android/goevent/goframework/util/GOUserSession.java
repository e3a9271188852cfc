/*
 * Holds one process-wide session that owns the GODeezer instance. from() creates it lazily with
 * the application context, so no activity is retained, and clear() resets it.
 */
package com.allevan.android.goevent.goframework.util;

import android.content.Context;
import android.text.TextUtils;

import com.allevan.android.goevent.goframework.audio.deezer.GODeezer;

public class GOUserSession {

    private static GOUserSession sharedInstance;

    private GODeezer deezer;

    private GOUserSession(Context context) {
        // When the app id string is empty, deezer stays null and getGCDeezer returns null.
        if (!TextUtils.isEmpty("YOUR_DEEZER_APP_ID")) {
            deezer = GODeezer.from(context);
        }
    }

    /**
     * The next call to from() builds a new instance, on GODeezer.from's GODeezer.
     */
    public static void clear() {
        sharedInstance = null;
    }

    public static GOUserSession from(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new GOUserSession(context.getApplicationContext());
        }
        return sharedInstance;
    }

    public GODeezer getGCDeezer() {
        return deezer;
    }

}
