package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * The project's configuration: the key/value rows of the schedule database's Config table, kept
 * in memory until flush. The event runs from event_date_start to event_date_end ('YYYY-MM-DD',
 * both days included).
 */
public class GOConfigManager implements GOManager {

    private static GOConfigManager instance;

    private HashMap<String, String> values;

    /**
     * Orders of the discover grids, chosen by the keys discover_sort_mode and
     * venue_discover_sort_mode ("alphabetical" or "sort_order"). The terms sort on the grids'
     * TitleOrder and SortOrder aliases.
     */
    public enum SortMode {
        Alphabetical("TitleOrder COLLATE LOCALIZED ASC"),
        SortOrder("SortOrder IS NULL ASC, SortOrder ASC, TitleOrder COLLATE LOCALIZED ASC");

        private final String requestSortOrder;

        SortMode(String requestSortOrder) {
            this.requestSortOrder = requestSortOrder;
        }

        /**
         * The ORDER BY terms for the query's ##SORT_ORDER##.
         */
        public String getRequestSortOrder() {
            return requestSortOrder;
        }

        static SortMode fromConfig(String value) {
            return "sort_order".equals(value) ? SortOrder : Alphabetical;
        }
    }

    private GOConfigManager(Context context) {
        load(context);
    }

    public static GOConfigManager from(Context context) {
        if (instance == null) {
            instance = new GOConfigManager(context);
        }
        return instance;
    }

    private void load(Context context) {
        HashMap<String, String> map = new HashMap<>();
        Cursor cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).getDatabase(),
                "SELECT key, value FROM Config");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                map.put(cursor.getString(0), cursor.getString(1));
            }
            cursor.close();
        }
        values = map;
    }

    @Override
    public void flush(Context context) {
        load(context);
    }

    /**
     * Null when the key is missing.
     */
    public String getString(String key) {
        return values.get(key);
    }

    /**
     * True for "1" or "true"; false otherwise, also when missing.
     */
    public boolean getBoolean(String key) {
        String value = values.get(key);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    /**
     * 0 when missing or not a number.
     */
    public int getInt(String key) {
        String value = values.get(key);
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public SortMode getDiscoverSortMode() {
        return SortMode.fromConfig(getString("discover_sort_mode"));
    }

    public SortMode getVenueDiscoverSortMode() {
        return SortMode.fromConfig(getString("venue_discover_sort_mode"));
    }

    /**
     * Where now stands against the event's days.
     */
    public Constants.GOSchedulePeriod getCurrentPeriod() {
        return getCurrentPeriod(0, 0);
    }

    /**
     * Same, with the first day moved by startDayOffset days and the last by endDayOffset days.
     */
    public Constants.GOSchedulePeriod getCurrentPeriod(int startDayOffset, int endDayOffset) {
        return getGenericCurrentPeriod(
                GCSQLiteUtils.dateFromSQLiteDate(getString("event_date_start")),
                GCSQLiteUtils.dateFromSQLiteDate(getString("event_date_end")),
                startDayOffset, endDayOffset);
    }

    /**
     * The period the discover grid shows: the event's own days, as the platform's Config table
     * sets them.
     */
    public Constants.GOSchedulePeriod getGoliveAwareCurrentPeriod() {
        return getCurrentPeriod();
    }

    /**
     * Before from the start of the day start + startPlus days, During up to the end of the day
     * end + endPlus days, After from then on; Unknown when either date is null.
     */
    public Constants.GOSchedulePeriod getGenericCurrentPeriod(Date start, Date end, int startPlus, int endPlus) {
        if (start == null || end == null) {
            return Constants.GOSchedulePeriod.Unknown;
        }
        long now = System.currentTimeMillis();
        if (now < startOfDay(start, startPlus)) {
            return Constants.GOSchedulePeriod.Before;
        }
        if (now >= startOfDay(end, endPlus + 1)) {
            return Constants.GOSchedulePeriod.After;
        }
        return Constants.GOSchedulePeriod.During;
    }

    public static long startOfDay(Date date, int daysToAdd) {
        Calendar calendar = Calendar.getInstance(Locale.US);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, daysToAdd);
        return calendar.getTimeInMillis();
    }
}
