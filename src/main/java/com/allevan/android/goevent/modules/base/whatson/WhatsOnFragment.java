/*
 * Lists the shows running at this moment, using one query on ShowsExtended joined with Venues.
 * Each result row becomes a pair of strings: the title, then the times and venue. OnNowAdapter
 * draws these pairs. refreshWhatsOn rebuilds the list when the view is created and each time the
 * popup opens. The popup reaches it through the GCPopupListener callbacks, which also mark the
 * fragment active or inactive.
 */
package com.allevan.android.goevent.modules.base.whatson;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.widget.GCPopup;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.manager.GOColorManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The shows on stage now, one row each (title; start and end time, venue), in venue order. A show
 * without end time lasts 75 minutes.
 */
public class WhatsOnFragment extends GOFragment implements GCPopup.GCPopupListener {

    /**
     * A show is on when its start is at or before now and its end is after now. When the date_end
     * and time_end pair does not give a datetime, the end is the start plus 75 minutes. For
     * example, a 20:00 show with no end is listed at 21:10 but not at 21:15. The results are
     * ordered by venue sort order, then venue title, then start time.
     */
    private static final String ON_NOW_SQL = "SELECT ShowsExtended.object_title, ShowsExtended.time_start, ShowsExtended.time_end, Venues.title"
            + " FROM ShowsExtended LEFT JOIN Venues ON Venues._id = ShowsExtended.venue_id"
            + " WHERE datetime(ShowsExtended.date_start || ' ' || ShowsExtended.time_start) <= ?"
            + " AND COALESCE(datetime(ShowsExtended.date_end || ' ' || ShowsExtended.time_end),"
            + " datetime(ShowsExtended.date_start || ' ' || ShowsExtended.time_start, '+75 minutes')) > ?"
            + " ORDER BY Venues.sort_order, Venues.title, ShowsExtended.time_start";

    private WhatsOnPopup popup;
    private ArrayAdapter<String[]> adapter;
    private TextView emptyView;

    public void setPopup(WhatsOnPopup popup) {
        this.popup = popup;
    }

    @Override
    public String getMetricsViewName() {
        return "/whatson";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.whats_on, container, false);
        ListView listView = (ListView) view.findViewById(R.id.whats_on_list);
        emptyView = (TextView) view.findViewById(R.id.whats_on_empty);
        adapter = new OnNowAdapter(getContext());
        listView.setAdapter(adapter);
        // The ListView shows emptyView instead of the list while the adapter holds no rows.
        listView.setEmptyView(emptyView);
        refreshWhatsOn();
        return view;
    }

    /**
     * Reads the shows on stage now again.
     */
    public void refreshWhatsOn() {
        // Does nothing before onCreateView has made the adapter, or once the fragment has no
        // context.
        if (adapter == null || getContext() == null) {
            return;
        }
        // The empty text and its colour are read again on each refresh.
        emptyView.setText(GOTextManager.from(getContext()).getString(50712));
        emptyView.setTextColor(GOColorManager.from(getContext()).getColor("barcontainer_text"));

        // Uses the device's local time in the same layout that SQLite's datetime() returns.
        // Comparing the two strings then follows time order.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        adapter.clear();
        Cursor cursor = GOSQLiteProvider.getInstance(getContext()).getDatabase().rawQuery(ON_NOW_SQL, new String[]{now, now});
        while (cursor.moveToNext()) {
            // For example, "20:00:00" to "21:30:00" gives "20:00 - 21:30", and a null end gives
            // "20:00".
            String times = shortTime(cursor.getString(1)) + (cursor.isNull(2) ? "" : " - " + shortTime(cursor.getString(2)));
            String venue = cursor.getString(3);
            // A show without a venue row gets only its times; otherwise two spaces separate the
            // times from the venue.
            adapter.add(new String[]{cursor.getString(0), venue == null ? times : times + "  " + venue});
        }
        cursor.close();
    }

    private static String shortTime(String time) {
        // Keeps the hours and minutes of the time; a string shorter than five characters comes
        // back whole.
        return time != null && time.length() >= 5 ? time.substring(0, 5) : String.valueOf(time);
    }

    // GCPopup.GCPopupListener
    @Override
    public void onOpen() {
        // Refreshes before marking the fragment active, so the opened popup shows the current
        // shows.
        refreshWhatsOn();
        onFragmentActive();
    }

    @Override
    public void onClose() {
        onFragmentInactive();
    }

    /**
     * Rows of {title, times and venue}.
     */
    static class OnNowAdapter extends ArrayAdapter<String[]> {

        OnNowAdapter(Context context) {
            // R.id.title is the TextView that ArrayAdapter fills by default; getView then
            // overwrites that text.
            super(context, R.layout.whats_on_item, R.id.title);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base call binds the row's toString() into the title; the lines below replace it
            // with the real strings.
            View view = super.getView(position, convertView, parent);
            String[] row = getItem(position);
            int color = GOColorManager.from(getContext()).getColor("barcontainer_text");
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(row[0]);
            title.setTextColor(color);
            TextView subtitle = (TextView) view.findViewById(R.id.subtitle);
            subtitle.setText(row[1]);
            subtitle.setTextColor(color);
            return view;
        }
    }
}
