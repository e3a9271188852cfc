package com.allevan.android.goevent.modules.timeline;

import android.content.Context;
import android.graphics.Rect;

import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lays out the timeline: one row per venue (venue names pinned on the left), time running to the
 * right day after day (each festival day from its first show's hour to its last show's end), the
 * hours pinned on top and a "what's on" line at the current time. Each item gets a LayoutAttribute
 * telling its rect in content coordinates and on which axes it scrolls.
 */
public class AdapterLayoutProvider {

    public interface LayoutReadyListener {
        void onLayoutReady();
    }

    /**
     * The kinds of items, from the one drawn in front to the one drawn at the back.
     */
    public enum LayoutType {
        Venue,
        Hour,
        WhatsOn,
        Show
    }

    public static class LayoutAttribute {
        private final LayoutType type;
        private final Rect rect;
        private final boolean offsetEnabledHorizontally;
        private final boolean offsetEnabledVertically;

        LayoutAttribute(LayoutType type, Rect rect, boolean offsetEnabledHorizontally, boolean offsetEnabledVertically) {
            this.type = type;
            this.rect = rect;
            this.offsetEnabledHorizontally = offsetEnabledHorizontally;
            this.offsetEnabledVertically = offsetEnabledVertically;
        }

        public LayoutType getType() {
            return type;
        }

        public Rect getRect() {
            return rect;
        }

        public boolean isOffsetEnabledHorizontally() {
            return offsetEnabledHorizontally;
        }

        public boolean isOffsetEnabledVertically() {
            return offsetEnabledVertically;
        }
    }

    /**
     * One festival day on the time axis: [start, end[ drawn from x on.
     */
    static class DayInterval {
        final Date refDate;
        final long start;
        final long end;
        int x;

        DayInterval(Date refDate, long start, long end) {
            this.refDate = refDate;
            this.start = start;
            this.end = end;
        }
    }

    private static final long HOUR = 3600000L;
    private static final long DEFAULT_SHOW_LENGTH = 75 * 60000L;

    final int venueColumnWidth;
    final int hourWidth;
    final int hourHeaderHeight;
    final int rowHeight;
    final int whatsOnWidth;

    final List<GODatabaseHashMap> items = new ArrayList<>();
    final List<LayoutAttribute> attributes = new ArrayList<>();
    final List<DayInterval> days = new ArrayList<>();
    int whatsOnPosition = -1;
    int contentWidth;
    int contentHeight;

    private final Context context;
    private int rowCount;

    public AdapterLayoutProvider(Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        venueColumnWidth = Math.round(96 * density);
        hourWidth = Math.round(180 * density);
        hourHeaderHeight = Math.round(28 * density);
        rowHeight = Math.round(64 * density);
        whatsOnWidth = Math.round(2 * density);
    }

    /**
     * Lays out the shows, sorted by start time; rows keep the order in which venues first appear.
     */
    void layout(List<GODatabaseHashMap> shows) {
        items.clear();
        attributes.clear();
        days.clear();
        whatsOnPosition = -1;

        // Venue rows and day intervals
        Map<Integer, String> venues = new LinkedHashMap<>();
        Map<Date, long[]> dayBounds = new LinkedHashMap<>();
        for (GODatabaseHashMap show : shows) {
            if (!venues.containsKey(show.getInt("VenueId"))) {
                venues.put(show.getInt("VenueId"), show.getString("VenueTitle"));
            }
            Date refDate = show.getDate("RefDate");
            long[] bounds = dayBounds.get(refDate);
            if (bounds == null) {
                dayBounds.put(refDate, new long[]{start(show), end(show)});
            } else {
                bounds[0] = Math.min(bounds[0], start(show));
                bounds[1] = Math.max(bounds[1], end(show));
            }
        }
        List<Date> refDates = new ArrayList<>(dayBounds.keySet());
        Collections.sort(refDates);
        int x = venueColumnWidth;
        for (Date refDate : refDates) {
            long[] bounds = dayBounds.get(refDate);
            DayInterval day = new DayInterval(refDate, floorHour(bounds[0]), ceilHour(bounds[1]));
            day.x = x;
            days.add(day);
            x += width(day.start, day.end);
        }
        rowCount = venues.size();
        contentWidth = x;
        contentHeight = hourHeaderHeight + rowCount * rowHeight;
        List<Integer> venueIds = new ArrayList<>(venues.keySet());

        // Shows
        for (GODatabaseHashMap show : shows) {
            DayInterval day = dayOf(show.getDate("RefDate"));
            int top = hourHeaderHeight + venueIds.indexOf(show.getInt("VenueId")) * rowHeight;
            int left = xOf(day, start(show));
            int right = Math.max(left + 1, xOf(day, end(show)));
            add(show, LayoutType.Show, new Rect(left, top, right, top + rowHeight), true, true);
        }

        // Hours
        for (DayInterval day : days) {
            for (long hour = day.start; hour < day.end; hour += HOUR) {
                GODatabaseHashMap label = new GODatabaseHashMap();
                label.put("Title", GCDateUtils.formatDate(context, GCDateUtils.DateFormat.HHmm, new Date(hour)));
                int left = xOf(day, hour);
                add(label, LayoutType.Hour, new Rect(left, 0, left + hourWidth, hourHeaderHeight), true, false);
            }
        }

        // Venues
        for (int row = 0; row < venueIds.size(); row++) {
            GODatabaseHashMap venue = new GODatabaseHashMap();
            venue.put("Title", venues.get(venueIds.get(row)));
            int top = hourHeaderHeight + row * rowHeight;
            add(venue, LayoutType.Venue, new Rect(0, top, venueColumnWidth, top + rowHeight), false, true);
        }

        // What's on
        if (!shows.isEmpty()) {
            whatsOnPosition = items.size();
            add(new GODatabaseHashMap(), LayoutType.WhatsOn, new Rect(), true, false);
            updateWhatsOn();
        }
    }

    /**
     * Moves the "what's on" line to the current time; its rect is empty while no day shows now.
     */
    void updateWhatsOn() {
        if (whatsOnPosition != -1) {
            Rect rect = attributes.get(whatsOnPosition).getRect();
            int x = xOfNow();
            if (x < 0) {
                rect.setEmpty();
            } else {
                rect.set(x, hourHeaderHeight, x + whatsOnWidth, contentHeight);
            }
        }
    }

    /**
     * Content x of the current time, or -1 when it is outside every day.
     */
    int xOfNow() {
        long now = System.currentTimeMillis();
        for (DayInterval day : days) {
            if (now >= day.start && now < day.end) {
                return xOf(day, now);
            }
        }
        return -1;
    }

    /**
     * Whether the show is playing now.
     */
    static boolean isOnAir(GODatabaseHashMap show) {
        long now = System.currentTimeMillis();
        return now >= start(show) && now < end(show);
    }

    /**
     * Content x where the festival day of date begins: the next shown day when this one has no
     * show, the content's end after the last one.
     */
    int xOfDay(Date date) {
        for (DayInterval day : days) {
            if (day.refDate.getTime() >= GOConfigManager.startOfDay(date, 0)) {
                return day.x;
            }
        }
        return contentWidth;
    }

    private void add(GODatabaseHashMap item, LayoutType type, Rect rect, boolean horizontally, boolean vertically) {
        items.add(item);
        attributes.add(new LayoutAttribute(type, rect, horizontally, vertically));
    }

    private DayInterval dayOf(Date refDate) {
        for (DayInterval day : days) {
            if (day.refDate.equals(refDate)) {
                return day;
            }
        }
        return days.get(0);
    }

    private int xOf(DayInterval day, long time) {
        return day.x + width(day.start, time);
    }

    private int width(long from, long to) {
        return (int) ((to - from) * hourWidth / HOUR);
    }

    static long start(GODatabaseHashMap show) {
        Date start = show.getDatetime("ShowDateTimeStart");
        return start != null ? start.getTime() : 0;
    }

    static long end(GODatabaseHashMap show) {
        Date end = show.getDatetime("ShowDateTimeEnd");
        return end != null ? end.getTime() : start(show) + DEFAULT_SHOW_LENGTH;
    }

    private static long floorHour(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static long ceilHour(long time) {
        long floor = floorHour(time);
        return floor == time ? time : floor + HOUR;
    }
}
