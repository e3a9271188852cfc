package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.allevan.android.goevent.gcframework.sqlite.GCCursor;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.tag.DateTagFormatter;
import com.allevan.android.goevent.goframework.util.Time;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The schedule's days: the ref dates of its shows (ShowsExtended.ref_date, where a show starting
 * before 06:00 belongs to the day before).
 */
public class GODateManager implements GOManager {

    /**
     * Shows starting before this hour belong to the day before (the ShowsExtended view's rule).
     */
    private static final int DAY_START_HOUR = 6;

    private static GODateManager instance;

    private GODateManager() {
    }

    public static GODateManager from(Context context) {
        if (instance == null) {
            instance = new GODateManager();
        }
        return instance;
    }

    /**
     * Nothing is cached: days are read from the database each time.
     */
    @Override
    public void flush(Context context) {
    }

    /**
     * The day among dates nearest to the schedule day now belongs to (before 06:00 it is still
     * the day before); the earlier one on a tie, null when dates is empty.
     */
    public Date getClosestDate(Date now, List<DateInfo> dates) {
        long today = GOConfigManager.startOfDay(new Date(now.getTime() - DAY_START_HOUR * Time.GD_HOUR), 0);
        Date closest = null;
        long closestDistance = Long.MAX_VALUE;
        for (DateInfo dateInfo : dates) {
            long distance = Math.abs(GOConfigManager.startOfDay(dateInfo.date, 0) - today);
            if (distance < closestDistance) {
                closest = dateInfo.date;
                closestDistance = distance;
            }
        }
        return closest;
    }

    /**
     * Reads the days with shows in the formatter's scope (all days without a formatter), in
     * order, off the main thread, then tells its listeners.
     */
    public static class BackgroundDatesLoader extends AsyncTask<Void, Void, List<DateInfo>> {

        public interface DateLoaderListener {
            void onDatesLoaded(List<DateInfo> dates);
        }

        private final Context context;
        private final String tagFilter;
        private final List<DateLoaderListener> listeners = new ArrayList<>();

        public BackgroundDatesLoader(Context context, DateTagFormatter tagFormatter, DateLoaderListener listener) {
            this.context = context.getApplicationContext();
            // Read now, on the main thread, with the formatter's current state.
            this.tagFilter = tagFormatter != null ? tagFormatter.getDatesTagFilter(true) : "";
            listeners.add(listener);
        }

        /**
         * Also told when the days arrive; add it before they do.
         */
        public void addDateLoaderListener(DateLoaderListener listener) {
            listeners.add(listener);
        }

        @Override
        protected List<DateInfo> doInBackground(Void... params) {
            ArrayList<DateInfo> dates = new ArrayList<>();
            Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(),
                    "SELECT DISTINCT ShowsExtended.ref_date AS RefDate FROM ShowsExtended "
                            + "WHERE ShowsExtended.ref_date IS NOT NULL" + tagFilter
                            + " ORDER BY ShowsExtended.ref_date");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Date date = GCCursor.getDate(cursor, "RefDate");
                    if (date != null) {
                        dates.add(new DateInfo(date));
                    }
                }
                cursor.close();
            }
            return dates;
        }

        @Override
        protected void onPostExecute(List<DateInfo> dates) {
            for (DateLoaderListener listener : listeners) {
                listener.onDatesLoaded(dates);
            }
        }
    }
}
