package com.allevan.android.goevent.goframework.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The schedule database is built from the bundled script with the sample festival, list queries
 * get their ##TAG_FILTER## and ##SORT_ORDER## filled, and a version recorded by a content update
 * opens its own file while older files can be deleted.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GOSQLiteProviderTest {

    /** ArtistsListProvider's request. */
    private static final String ARTISTS = "SELECT Artists._id AS Id, Artists.title AS Title, Artists.subtitle AS Subtitle, 2 AS ObjectType, Artists.photo_suffix AS PhotoSuffix, Artists.sort_order AS SortOrder, Artists.tags AS Tags, "
            + "CASE WHEN LOWER(Artists.title) LIKE 'the %%' THEN REPLACE(LOWER(Artists.title), 'the ', '') ELSE LOWER(Artists.title) END AS TitleOrder "
            + "FROM Artists ##TAG_FILTER## "
            + "ORDER BY ##SORT_ORDER##";

    @After
    public void forgetProvider() {
        GOSQLiteProvider.getInstance(RuntimeEnvironment.getApplication()).getDatabase().close();
        ReflectionHelpers.setStaticField(GOSQLiteProvider.class, "instance", null);
    }

    @Test
    public void sampleFestivalLoadsThroughTheListLoader() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = GOSQLiteProvider.getInstance(context).getDatabase();

        assertTrue(context.getDatabasePath("schedule_1.sqlite").exists());
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "Venues"));
        assertEquals(8, DatabaseUtils.queryNumEntries(db, "Artists"));
        assertEquals(20, DatabaseUtils.queryNumEntries(db, "Shows"));
        assertEquals(3, DatabaseUtils.longForQuery(db,
                "SELECT COUNT(DISTINCT ref_date) FROM ShowsExtended WHERE time_start >= '06:00:00'", null));

        // Rock artists by title, "The" ignored; then all artists, headliners first.
        assertEquals(Arrays.asList("Blue Harbor", "The Night Owls", "Silver Foxes"), titles(new GOSQLiteCursorLoader(context, ARTISTS,
                "TitleOrder COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC", "WHERE Artists.tags LIKE ?", new String[]{"%,11,%"})));
        List<String> manual = titles(new GOSQLiteCursorLoader(context, ARTISTS, "SortOrder IS NULL ASC, SortOrder ASC", null));
        assertEquals(8, manual.size());
        assertEquals(Arrays.asList("Aurora Lane", "The Night Owls"), manual.subList(0, 2));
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

    private static List<String> titles(GOSQLiteCursorLoader loader) {
        List<String> titles = new ArrayList<>();
        Cursor cursor = loader.loadInBackground();
        while (cursor.moveToNext()) {
            titles.add(cursor.getString(cursor.getColumnIndexOrThrow("Title")));
        }
        cursor.close();
        return titles;
    }
}
