package com.allevan.android.goevent.goframework.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * Settings are stored with encrypted keys and values, and read back in clear; a value left under
 * a plain key is moved to the encrypted form on its first read.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureSharedPreferencesTest {

    @Test
    public void valueIsReadBackButNotStoredInClear() {
        Context context = RuntimeEnvironment.getApplication();
        new SecureSharedPreferences("goevent", context).edit().putString("user_name", "Alice").putInt("score", 42).apply();

        SecureSharedPreferences preferences = new SecureSharedPreferences("goevent", context);
        assertEquals("Alice", preferences.getString("user_name", null));
        assertEquals(42, preferences.getInt("score", 0));

        Map<String, ?> raw = context.getSharedPreferences("goevent", Context.MODE_PRIVATE).getAll();
        assertEquals(2, raw.size());
        for (Map.Entry<String, ?> entry : raw.entrySet()) {
            assertFalse(entry.getKey().contains("user_name") || entry.getKey().contains("score"));
            assertFalse(String.valueOf(entry.getValue()).contains("Alice") || String.valueOf(entry.getValue()).contains("42"));
        }
    }

    @Test
    public void plainValueIsMigratedOnRead() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences plain = context.getSharedPreferences("goevent", Context.MODE_PRIVATE);
        plain.edit().putBoolean("sound", true).apply();

        assertEquals(true, new SecureSharedPreferences("goevent", context).getBoolean("sound", false));
        assertFalse(plain.contains("sound"));
        assertEquals(true, new SecureSharedPreferences("goevent", context).getAll().containsKey("sound"));
    }
}
