package com.allevan.android.goevent.goframework.provider;

import android.database.Cursor;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.allevan.android.goevent.goframework.list.HeaderChecker;
import com.allevan.android.goevent.goframework.list.SmartIndexFinder;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;

import java.util.ArrayList;

/**
 * Loads a schedule list in the background (a loader of the activity, id getLoaderId) and hands
 * the rows to its listener as GODatabaseHashMaps. In the request, ##TAG_FILTER## becomes the tag
 * formatter's condition and ##SORT_ORDER## the sort order's SQL. The sort order also gives the
 * rows their section headers and the smart index, the row the list opens on.
 */
public abstract class DataProvider implements Runnable, LoaderManager.LoaderCallbacks<Cursor> {

    public interface DataProviderListener {
        void onDataLoaded(ArrayList<GOUtils.BaseType> data);

        void onDataLoadedWithError();
    }

    protected FragmentActivity activity;

    /**
     * Position of the row the list opens on (0 when the sort order points at none).
     */
    protected int smartIndex;

    private DataProviderListener listener;
    private GOSortOrderView.GOSortOrderItem sortOrder;
    private ListTagFormatter tagFormatter;

    public DataProvider(FragmentActivity activity, DataProviderListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The SQL of the list, with the ##TAG_FILTER## and ##SORT_ORDER## markers.
     */
    public abstract String getRequest();

    public abstract int getLoaderId();

    /**
     * ObjectType given to rows whose request has no ObjectType column; -1 for none.
     */
    public abstract int getDefaultObjectType();

    /**
     * True when the request has its own WHERE clause, so the tag condition starts with AND.
     */
    protected boolean getTagFormatterInWhereCondition() {
        return false;
    }

    /**
     * Whether a load may start now.
     */
    protected boolean loaderInfoIsValid() {
        return activity != null;
    }

    /**
     * (Re)loads the list.
     */
    @Override
    public void run() {
        if (loaderInfoIsValid()) {
            LoaderManager.getInstance(activity).restartLoader(getLoaderId(), null, this);
        }
    }

    public void setSortOrder(GOSortOrderView.GOSortOrderItem sortOrder) {
        this.sortOrder = sortOrder;
    }

    public GOSortOrderView.GOSortOrderItem getSortOrder() {
        return sortOrder;
    }

    public void setTagFormatter(ListTagFormatter tagFormatter) {
        this.tagFormatter = tagFormatter;
    }

    public void removeListener(DataProviderListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public int getSmartIndex() {
        return smartIndex;
    }

    /**
     * Called with the loaded rows before the listener gets them; subclasses may change the list.
     */
    public void onDataReady(ArrayList<GOUtils.BaseType> data) {
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new GOSQLiteCursorLoader(activity, getRequest(), tagFormatter, getTagFormatterInWhereCondition(),
                sortOrder != null ? sortOrder.mSqlSortExpression : null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        if (cursor == null || cursor.isClosed()) {
            if (listener != null) {
                listener.onDataLoadedWithError();
            }
            return;
        }

        ArrayList<GOUtils.BaseType> data = new ArrayList<>(cursor.getCount());
        HeaderChecker<?> headerChecker = sortOrder != null ? sortOrder.getHeaderChecker(cursor) : null;
        StringBuilder header = new StringBuilder();
        boolean addObjectType = getDefaultObjectType() != -1 && cursor.getColumnIndex("ObjectType") == -1;
        for (int position = 0; cursor.moveToPosition(position); position++) {
            GODatabaseHashMap row = new GODatabaseHashMap(cursor);
            if (addObjectType) {
                row.put("ObjectType", getDefaultObjectType());
            }
            if (headerChecker != null && headerChecker.computeHeader(activity, cursor, header).length() > 0) {
                row.setHeader(header.toString());
            }
            data.add(row);
        }

        SmartIndexFinder<?> smartIndexFinder = sortOrder != null ? sortOrder.getSmartIndexFinder(cursor) : null;
        smartIndex = smartIndexFinder != null ? Math.max(0, smartIndexFinder.getPreferredPosition()) : 0;

        onDataReady(data);
        if (listener != null) {
            listener.onDataLoaded(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }
}
