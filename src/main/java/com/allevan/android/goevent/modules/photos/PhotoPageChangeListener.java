/*
 * Keeps the photo viewer's caption in step with the pager. When a page is selected, it reads that
 * page's row from the fragment's adapter cursor, fills the title, author and date views, and
 * reports a metrics view for the album and photo. The scroll callbacks do nothing.
 */
package com.allevan.android.goevent.modules.photos;

import android.database.Cursor;

import androidx.viewpager.widget.ViewPager;

import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.manager.GOMetricsManager;

import java.util.Locale;

class PhotoPageChangeListener implements ViewPager.OnPageChangeListener {
    final PhotoSwitcherFragment fragment;

    PhotoPageChangeListener(final PhotoSwitcherFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Once the fragment is detached there is no activity for the metrics call or context for
        // date formatting, so the update is skipped.
        if (fragment.getActivity() == null) {
            return;
        }

        // Pager positions map one to one onto cursor rows, so moving to `position` selects that
        // photo's row.
        Cursor c = fragment.adapter.getCursorAdapter().getCursor();

        // Columns: 1 goevent_id, 4 title, 5 datetime, 6 author
        c.moveToPosition(position);
        fragment.titleView.setText(c.getString(4));
        fragment.subtitleView.setText(c.getString(6));
        // The date column holds an SQLite date string; it is parsed and then formatted as a
        // weekday-day-month label.
        fragment.subtitle2View.setText(GCDateUtils.formatDate(
                fragment.getContext(),
                GCDateUtils.DateFormat.EEEdMMMM,
                GCSQLiteUtils.datetimeFromSQLiteDate(c.getString(5))));

        // Builds a path such as "/media/album/A7/photo/345" from the album's goevent id argument
        // and the photo's goevent_id column.
        GOMetricsManager.from(fragment.getActivity()).sendView(String.format(Locale.US, "/media/album/%s/photo/%s", fragment.getArguments().getString("com.allevan.android.goevent.extra.ALBUM_GOEVENT_ID"), Integer.valueOf(c.getInt(1))));
    }
}
