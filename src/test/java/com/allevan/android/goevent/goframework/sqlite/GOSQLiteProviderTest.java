package com.allevan.android.goevent.goframework.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.allevan.android.goevent.LocalServerRule;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A schedule version recorded by a content update opens its own database file while older files
 * can be deleted (the sample festival's lists from the app's start: ScheduleFromStartTest,
 * VenuesFromStartTest).
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOSQLiteProviderTest {

    @After
    public void forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void recordedVersionOpensItsOwnFileAndOldOnesGo() {
        Context context = RuntimeEnvironment.getApplication();
        GOSQLiteProvider provider = GOSQLiteProvider.getInstance(context);
        provider.getDatabase();

        context.getSharedPreferences(GOSQLiteProvider.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt(GOSQLiteProvider.KEY_DATABASE_VERSION, 2).commit();
        provider.getDatabase();
        provider.deleteDeprecatedDatabases();

        assertTrue(context.getDatabasePath("schedule_2.sqlite").exists());
        assertFalse(context.getDatabasePath("schedule_1.sqlite").exists());

        provider.delete();
        assertEquals(1, GOSQLiteProvider.getDatabaseVersion(context));
        assertFalse(context.getDatabasePath("schedule_2.sqlite").exists());
    }
}
