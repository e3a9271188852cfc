/*
 * Lists one day's shows: the fragment owns a ShowsDailyListProvider, and date picks, month picks,
 * day-strip swipes and sort changes store the date in that provider, rerun it and scroll the list
 * back to the top. The provider refuses to load until it holds a date, so setDateAndReload sets
 * the date before calling run. Two static sort orders feed the provider's ORDER BY, and the venue
 * order is offered only when the config flag for several venues is on.
 */
package com.allevan.android.goevent.modules.base.schedule.show.daily;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.base.schedule.show.BaseShowsListFragment;

import java.util.Date;

public class ShowsDailyListFragment extends BaseShowsListFragment implements DataProvider.DataProviderListener {

    /**
     * SQLite sorts the IS NULL test as 0 before 1, so venues with a sort_order come before those
     * without. Rows then sort by venue title with a leading "the " dropped, then by each show's
     * own order and start. The trailing comma lets this text stand ahead of TitleOrder in the
     * provider's ORDER BY ##SORT_ORDER## TitleOrder clause.
     */
    private static final GOSortOrderView.GOSortOrderItem venueSortOrder = new GOSortOrderView.GOSortOrderItem(50901, 50909,
            "Venues.sort_order IS NULL, Venues.sort_order, VenueTitleOrder COLLATE LOCALIZED ASC, ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,",
            new VenueHeaderCheckerProvider());

    /**
     * Has no header checker; its rows are indexed by start hour through TimeSmartIndexFactory.
     */
    private static final GOSortOrderView.GOSortOrderItem timeSortOrder = new GOSortOrderView.GOSortOrderItem(50900, 50908,
            "ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,", null, new TimeSmartIndexFactory());

    @Override
    protected GOSortOrderView.GOSortOrderItem[] getSortOrders(final Context context) {
        // With the flag on, the picker gets two items with time first; with it off, only the time
        // order is offered.
        final boolean displayVenueSortOrder = GOConfigManager.from(context).getBoolean("schedule_shows_on_more_than_one_venue");

        return displayVenueSortOrder ? new GOSortOrderView.GOSortOrderItem[] { timeSortOrder, venueSortOrder } : new GOSortOrderView.GOSortOrderItem[] { timeSortOrder };
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provider = new ShowsDailyListProvider(getActivity(), this);
    }

    @Override
    public void onDateSelected(final Date date, final int fromSource) {
        super.onDateSelected(date, fromSource);
        setDateAndReload(provider, date);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        provider.removeListener(this);
        provider = null;
    }

    @Override
    public void onMonthDateSelected(final Date date, final int fromSource) {
        super.onMonthDateSelected(date, fromSource);
        setDateAndReload(provider, date);
    }

    @Override
    public void onRecyclerViewScrollHorizontally(final int xScrolled) {

        super.onRecyclerViewScrollHorizontally(xScrolled);
        final ShowsDailyListProvider dailyProvider = (ShowsDailyListProvider) this.provider;

        // After a swipe on the day strip, this reloads only when the provider's date is not the
        // same Date object as the fragment's selected one.
        if (dailyProvider.getSelectedDate() != mSelectedDate) {
            setDateAndReload(dailyProvider, mSelectedDate);
        }
    }

    @Override
    public void onSelectSortOrder(final GOSortOrderView.GOSortOrderItem sortOrderItem) {
        super.onSelectSortOrder(sortOrderItem);
        mAdapter = null;
        provider.setSortOrder(sortOrderItem);
        // Without a selected date, the provider's loaderInfoIsValid is false, so the reload waits
        // for the first date pick.
        if (mSelectedDate != null) {
            setDateAndReload(provider, mSelectedDate);
        }
    }

    public void scrollToTop() {
        if (mListView != null) {
            mListView.setSelection(0);
        }
    }

    /**
     * The cast holds because onCreate creates a ShowsDailyListProvider. The date must be set
     * before run, since getRequest reads it when the query is built.
     */
    private void setDateAndReload(final DataProvider provider, final Date date) {
        ((ShowsDailyListProvider) provider).setSelectedDate(date);
        provider.run();
        scrollToTop();
    }

    @Override
    protected void tagFormatterInitialized(final ListTagFormatter tagFormatter, final View fragmentView) {
        super.tagFormatterInitialized(tagFormatter, fragmentView);
        // initViewsAndLoadDates needs the schedule variant, hence the cast to
        // AbstractScheduleTagFormatter.
        initViewsAndLoadDates(fragmentView, (AbstractScheduleTagFormatter) tagFormatter);
    }
}
