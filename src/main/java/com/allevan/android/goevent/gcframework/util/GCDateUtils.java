package com.allevan.android.goevent.gcframework.util;

import android.content.Context;

import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as the app shows them, in the language of its content (GOLocaleManager), and the relative
 * texts (today, minutes ago...) from GOTextManager.
 */
public final class GCDateUtils {

    /**
     * The shown forms, named after their pattern.
     */
    public enum DateFormat {
        /** "Sat" */
        EEE("EEE"),
        /** "Sat 14 July" */
        EEEdMMMM("EEE d MMMM"),
        /** "Sat 14 July 21:30" */
        EEdMMMMHHmm("EE d MMMM HH:mm"),
        /** "21:30" */
        HHmm("HH:mm");

        final String pattern;

        DateFormat(String pattern) {
            this.pattern = pattern;
        }
    }

    private static final int TEXT_TODAY = 50200;
    private static final int TEXT_TOMORROW = 50201;
    private static final int TEXT_YESTERDAY = 50202;
    private static final int TEXT_JUST_NOW = 106531;
    private static final int TEXT_MINUTES_AGO = 106532;
    private static final int TEXT_HOURS_AGO = 106533;

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    private GCDateUtils() {
    }

    public static String formatDate(Context context, DateFormat format, Date date) {
        return new SimpleDateFormat(format.pattern, GOLocaleManager.Companion.from(context).getLocale()).format(date);
    }

    /**
     * A show's dates for a list cell: its day (left out when it is the day of relevantDate, which
     * the list already shows), its start and end times, or without times its last day when that is
     * another day. E.g. "21:00 - 22:30", "Sat 14 July, 21:00 - 22:30", "Sat 14 July - Mon 16 July".
     * Only dateStart is required.
     */
    public static String formatWith(Context context, Date dateStart, Date timeStart, Date dateEnd, Date timeEnd, Date relevantDate) {
        StringBuilder sb = new StringBuilder();
        if (relevantDate == null || !isSameDay(dateStart, relevantDate)) {
            sb.append(formatDate(context, DateFormat.EEEdMMMM, dateStart));
        }
        if (timeStart != null) {
            if (sb.length() > 0) {
                sb.append(", ");
            }
            sb.append(formatDate(context, DateFormat.HHmm, timeStart));
            if (timeEnd != null) {
                sb.append(" - ").append(formatDate(context, DateFormat.HHmm, timeEnd));
            }
        } else if (dateEnd != null && !isSameDay(dateStart, dateEnd)) {
            if (sb.length() == 0) {
                sb.append(formatDate(context, DateFormat.EEEdMMMM, dateStart));
            }
            sb.append(" - ").append(formatDate(context, DateFormat.EEEdMMMM, dateEnd));
        }
        return sb.toString();
    }

    /**
     * The day of date said from now: "Today", "Tomorrow", "Yesterday", else the date ("Sat 14
     * July").
     */
    public static String whatsonRelativeIntervalFromNow(Context context, Date date) {
        Calendar day = Calendar.getInstance();
        if (isSameDay(date, day.getTime())) {
            return GOTextManager.from(context).getString(TEXT_TODAY);
        }
        day.add(Calendar.DAY_OF_YEAR, 1);
        if (isSameDay(date, day.getTime())) {
            return GOTextManager.from(context).getString(TEXT_TOMORROW);
        }
        day.add(Calendar.DAY_OF_YEAR, -2);
        if (isSameDay(date, day.getTime())) {
            return GOTextManager.from(context).getString(TEXT_YESTERDAY);
        }
        return formatDate(context, DateFormat.EEEdMMMM, date);
    }

    /**
     * How long ago a friend's position was last updated: "Just now" under a minute, then minutes,
     * then hours up to a day, then the date and time.
     */
    public static String friendFinderLastLocationIntervalFromNow(Context context, Date date) {
        long elapsed = System.currentTimeMillis() - date.getTime();
        GOTextManager texts = GOTextManager.from(context);
        if (elapsed < MINUTE) {
            return texts.getString(TEXT_JUST_NOW);
        }
        if (elapsed < HOUR) {
            int minutes = (int) (elapsed / MINUTE);
            return texts.getStringQuantity(TEXT_MINUTES_AGO, minutes, minutes);
        }
        if (elapsed < 24 * HOUR) {
            int hours = (int) (elapsed / HOUR);
            return texts.getStringQuantity(TEXT_HOURS_AGO, hours, hours);
        }
        return formatDate(context, DateFormat.EEdMMMMHHmm, date);
    }

    public static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The day of date at the time of day of time (as the schedule stores them apart).
     */
    public static Date datetimeWithDateAndTime(Date date, Date time) {
        Calendar result = Calendar.getInstance();
        result.setTime(date);
        Calendar clock = Calendar.getInstance();
        clock.setTime(time);
        result.set(Calendar.HOUR_OF_DAY, clock.get(Calendar.HOUR_OF_DAY));
        result.set(Calendar.MINUTE, clock.get(Calendar.MINUTE));
        result.set(Calendar.SECOND, clock.get(Calendar.SECOND));
        result.set(Calendar.MILLISECOND, 0);
        return result.getTime();
    }
}
