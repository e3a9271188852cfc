package com.allevan.android.goevent.goframework.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.NotificationManagerCompat;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.goframework.receiver.AlertReceiver;
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.Time;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Reminders before the favourite shows: an alarm at each show's start minus the lead time the
 * user chose, which AlertReceiver turns into a notification. The alarms are set again whenever
 * the favourites or the lead time change, and on resetAll (after an upgrade or a reboot).
 */
public class GOAlertManager implements GOManager, GOFavoriteManager.FavoriteListener {

    public static final String EXTRA_SHOW_ID = "com.allevan.android.goevent.extra.ALERT_SHOW_ID";
    public static final String EXTRA_SHOW_TITLE = "com.allevan.android.goevent.extra.ALERT_SHOW_TITLE";
    public static final String EXTRA_TIME_BEFORE = "com.allevan.android.goevent.extra.ALERT_TIME_BEFORE";

    /**
     * The lead times the user can choose from, in ms; -1 is never.
     */
    private static final long[] ALERT_TIME_CHOICES = new long[] {
            -1L,
            5L * Time.GD_MINUTE,
            10L * Time.GD_MINUTE,
            15L * Time.GD_MINUTE,
            30L * Time.GD_MINUTE,
            Time.GD_HOUR,
            2L * Time.GD_HOUR
    };

    private static final int DEFAULT_CHOICE_INDEX = 4;

    private static final int TEXT_NEVER = 51804;
    private static final int TEXT_MINUTES = 51805;
    private static final int TEXT_HOURS = 51806;

    private static GOAlertManager instance;

    private final Context context;

    private final SharedPreferences preferences;

    private GOAlertManager(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = new SecureSharedPreferences(GOUtils.SHARED_PREFS, this.context);
        GOFavoriteManager.from(this.context).addFavoriteListener(this);
    }

    public static GOAlertManager from(Context context) {
        if (instance == null) {
            instance = new GOAlertManager(context);
        }
        return instance;
    }

    /**
     * A lead time as text, e.g. "30 minutes", "1 hour"; -1 gives "Never".
     */
    public static String getStringAlertTimeBefore(Context context, long time) {
        GOTextManager textManager = GOTextManager.from(context);
        if (time < 0) {
            return textManager.getString(TEXT_NEVER);
        }
        int minutes = (int) (time / Time.GD_MINUTE);
        if (minutes < 60) {
            return textManager.getStringQuantity(TEXT_MINUTES, minutes, minutes);
        }
        return textManager.getStringQuantity(TEXT_HOURS, minutes / 60, minutes / 60);
    }

    /**
     * The lead time choices as text, in the order of their indexes.
     */
    public static CharSequence[] getStringAlertTimeBeforeStrings(Context context) {
        CharSequence[] strings = new CharSequence[ALERT_TIME_CHOICES.length];
        for (int i = 0; i < ALERT_TIME_CHOICES.length; i++) {
            strings[i] = getStringAlertTimeBefore(context, ALERT_TIME_CHOICES[i]);
        }
        return strings;
    }

    /**
     * The chosen lead time in ms, -1 for never.
     */
    public long getAlertTimeBefore() {
        return ALERT_TIME_CHOICES[getAlertTimeChoiceIndex()];
    }

    public int getAlertTimeChoiceIndex() {
        return preferences.getInt(GOUtils.getAlertTimeKey(), DEFAULT_CHOICE_INDEX);
    }

    public void setAlertTimeBeforeIndex(int index) {
        preferences.edit().putInt(GOUtils.getAlertTimeKey(), index).apply();
        resetAll();
    }

    /**
     * Whether the app may show notifications, which reminders need.
     */
    public boolean areAlertsEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Cancels the reminder of every show, then sets one for each favourite show that starts
     * after its reminder time, unless the lead time is never.
     */
    public void resetAll() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        SQLiteDatabase database = GOSQLiteProvider.getInstance(context).getDatabase();

        Cursor cursor = GCSQLiteUtils.rawQuery(database, "SELECT _id FROM Shows");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                alarmManager.cancel(getAlertIntent(cursor.getInt(0), null, 0));
            }
            cursor.close();
        }

        long timeBefore = getAlertTimeBefore();
        if (timeBefore < 0) {
            return;
        }

        GOFavoriteManager favoriteManager = GOFavoriteManager.from(context);
        List<String> args = new ArrayList<>();
        String sql = "SELECT _id, object_title, date_start, time_start FROM ShowsExtended WHERE "
                + inClause("_id", favoriteManager.getFavorites(GOUtils.BaseType.SHOW), args)
                + " OR (object_type = 0 AND " + inClause("object_id", favoriteManager.getFavorites(GOUtils.BaseType.EVENT), args) + ")"
                + " OR (object_type = 2 AND " + inClause("object_id", favoriteManager.getFavorites(GOUtils.BaseType.ARTIST), args) + ")";

        long now = System.currentTimeMillis();
        cursor = database.rawQuery(sql, args.toArray(new String[args.size()]));
        while (cursor.moveToNext()) {
            Date start = GCSQLiteUtils.datetimeFromSQLiteDate(cursor.getString(2) + " " + cursor.getString(3));
            if (start != null && start.getTime() - timeBefore > now) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, start.getTime() - timeBefore,
                        getAlertIntent(cursor.getInt(0), cursor.getString(1), timeBefore));
            }
        }
        cursor.close();
    }

    /**
     * The favourites changed: the reminders follow.
     */
    @Override
    public void onFavoriteChanged(boolean changed) {
        if (changed) {
            resetAll();
        }
    }

    /**
     * Show times may have changed with the content: the reminders follow.
     */
    @Override
    public void flush(Context context) {
        resetAll();
    }

    /**
     * One alarm per show, told apart by the request code.
     */
    private PendingIntent getAlertIntent(int showId, String title, long timeBefore) {
        Intent intent = new Intent(context, AlertReceiver.class);
        intent.putExtra(EXTRA_SHOW_ID, showId);
        intent.putExtra(EXTRA_SHOW_TITLE, title);
        intent.putExtra(EXTRA_TIME_BEFORE, timeBefore);
        return PendingIntent.getBroadcast(context, showId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * "column IN (?, ?)" with the ids added to args.
     */
    private static String inClause(String column, Set<String> ids, List<String> args) {
        StringBuilder clause = new StringBuilder(column).append(" IN (");
        String separator = "";
        for (String id : ids) {
            clause.append(separator).append('?');
            separator = ", ";
            args.add(id);
        }
        return clause.append(')').toString();
    }
}
