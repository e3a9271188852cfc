package com.allevan.android.goevent.goframework.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import androidx.loader.content.AsyncTaskLoader;

import com.allevan.android.goevent.goframework.tag.ListTagFormatter;

/**
 * Loads a query on the schedule database in the background. The markers ##TAG_FILTER## and
 * ##SORT_ORDER## in the SQL are replaced by the given tag condition and ORDER BY terms (empty
 * when null).
 */
public class GOSQLiteCursorLoader extends AsyncTaskLoader<Cursor> {

    private static final String TAG = GOSQLiteCursorLoader.class.getSimpleName();

    private static final String TAG_FILTER = "##TAG_FILTER##";
    private static final String SORT_ORDER = "##SORT_ORDER##";

    private final String sql;
    private final String[] selectionArgs;
    private Cursor cursor;
    private boolean autocloseOnReset = true;

    public GOSQLiteCursorLoader(Context context, String sql, String sortOrder) {
        this(context, sql, sortOrder, null);
    }

    public GOSQLiteCursorLoader(Context context, String sql, String sortOrder, String[] selectionArgs) {
        this(context, sql, sortOrder, null, selectionArgs);
    }

    public GOSQLiteCursorLoader(Context context, String sql, String sortOrder, String tagFilter, String[] selectionArgs) {
        super(context);
        this.sql = format(sql, tagFilter, sortOrder);
        this.selectionArgs = selectionArgs;
    }

    /**
     * The tag condition comes from the formatter (none without one); whereCondition says the
     * request already has a WHERE clause, so the condition starts with AND.
     */
    public GOSQLiteCursorLoader(Context context, String sql, ListTagFormatter tagFormatter, boolean whereCondition, String sortOrder, String[] selectionArgs) {
        this(context, sql, sortOrder, tagFormatter != null ? tagFormatter.getTagFilter(whereCondition) : null, selectionArgs);
    }

    static String format(String sql, String tagFilter, String sortOrder) {
        return sql.replace(TAG_FILTER, tagFilter != null ? tagFilter : "")
                .replace(SORT_ORDER, sortOrder != null ? sortOrder : "");
    }

    /**
     * With false, cursors handed out are left to the caller to close; by default the loader
     * closes a cursor once it is replaced or the loader is reset.
     */
    public void setAutocloseOnReset(boolean autocloseOnReset) {
        this.autocloseOnReset = autocloseOnReset;
    }

    @Override
    public Cursor loadInBackground() {
        Cursor result = null;
        try {
            result = GOSQLiteProvider.getInstance(getContext()).getDatabase().rawQuery(sql, selectionArgs);
            // Fills the cursor window here, off the main thread.
            result.getCount();
            return result;
        } catch (SQLException e) {
            Log.e(TAG, "query failed: " + sql, e);
            if (result != null) {
                result.close();
            }
            return null;
        }
    }

    @Override
    public void deliverResult(Cursor data) {
        if (isReset()) {
            closeIfOwned(data);
            return;
        }
        Cursor old = cursor;
        cursor = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
        if (old != data) {
            closeIfOwned(old);
        }
    }

    @Override
    protected void onStartLoading() {
        if (cursor != null && !cursor.isClosed()) {
            deliverResult(cursor);
        }
        if (takeContentChanged() || cursor == null || cursor.isClosed()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(Cursor data) {
        if (data != null && !data.isClosed()) {
            data.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        closeIfOwned(cursor);
        cursor = null;
    }

    private void closeIfOwned(Cursor data) {
        if (autocloseOnReset && data != null && !data.isClosed()) {
            data.close();
        }
    }
}
