/*
 * Builds a list tag formatter, checks that its listener hears about it during construction, and
 * checks that its tag list starts with a null "all" entry followed by the tags in name order. It
 * then picks the first real tag and runs the artists query through a cursor loader to check that
 * only the tagged artists come back. Singletons and the database are dropped after each test, so
 * the next test starts from scratch.
 */
package com.allevan.android.goevent.goframework.tag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import com.allevan.android.goevent.LocalServerRule;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list's tag formatter offers the type's tags ("all" first) and, once one is picked, restricts
 * the list request to the objects carrying it.
 * The test keeps to the classes it tests: a plain Application is used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TagFormatterTest {

    /** ArtistsListProvider's request, which has no WHERE clause of its own. */
    private static final String ARTISTS = "SELECT Artists._id AS Id, Artists.title AS Title, Artists.tags AS Tags "
            + "FROM Artists ##TAG_FILTER## ORDER BY ##SORT_ORDER##";

    @After
    public void forgetSingletons() {
        LocalServerRule.closeDatabaseAndForgetSingletons();
    }

    @Test
    public void pickedTagRestrictsTheList() {
        Context context = RuntimeEnvironment.getApplication();
        // Collects what the listener receives. The formatter must call it exactly once before its
        // constructor returns, so the list can be checked straight away.
        final List<ListTagFormatter> told = new ArrayList<>();
        ListTagFormatter formatter = new ListFilteredTagFormatter(context, new AbstractScheduleTagFormatter.OnTagFormatterListener() {
            @Override
            public void onTagFormatterInitialized(ListTagFormatter initialized) {
                told.add(initialized);
            }
        }, null, 2, 51301);

        // Comparing with a one-element list proves two things: the callback ran once, and it
        // handed back this very formatter.
        assertEquals(Arrays.asList(formatter), told);
        List<GOTagManager.Tag> tags = formatter.getTagList();
        // Index 0 is null because it is the "all" choice, so the real tags start at index 1.
        assertNull(tags.get(0));
        assertEquals(Arrays.asList("Electro", "Pop", "Rock"), Arrays.asList(tags.get(1).getText(), tags.get(2).getText(), tags.get(3).getText()));

        // The loader below gets the formatter and is expected to fill ##TAG_FILTER## with a clause
        // for this tag. "Title ASC" fills ##SORT_ORDER##.
        formatter.setCurrentTag(tags.get(1));
        assertEquals(Arrays.asList("Echo Valley", "Neon Parade", "Velvet Static", "Zephyr"),
                titles(new GOSQLiteCursorLoader(context, ARTISTS, formatter, false, "Title ASC", null)));
    }

    /**
     * Runs the loader synchronously on the test thread instead of through a LoaderManager, and
     * reads the Title column of every row in cursor order. getColumnIndexOrThrow makes a missing
     * alias fail loudly, and the cursor is closed before returning.
     */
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
