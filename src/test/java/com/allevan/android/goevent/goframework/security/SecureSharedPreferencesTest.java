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

/**
 * A value left under a plain key is moved to the encrypted form on its first read.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SecureSharedPreferencesTest {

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
