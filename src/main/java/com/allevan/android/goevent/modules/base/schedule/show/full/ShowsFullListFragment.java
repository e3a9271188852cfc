/*
 * Shows the whole schedule as one list with a date strip kept in step. After each load,
 * computeDateIndexes maps every date in mDates to the row of its first show, or to -1, and the
 * picker disables dates without shows. Picking a date scrolls the list to that row, and scrolling
 * the list selects the date on top; scrollSelectionPending and userScrolling keep these two
 * directions from fighting. A tag filter and, with the multi-venue flag, a venue filter appear
 * either as buttons in a filter bar or in the menubar.
 */
package com.allevan.android.goevent.modules.base.schedule.show.full;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.gcframework.util.GCDateUtils;
import com.allevan.android.goevent.goframework.filter.GOFilterList;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerButton;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerFragment;
import com.allevan.android.goevent.goframework.filter.GOFilterPickerItem;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOTagManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.base.schedule.show.BaseShowsListFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShowsFullListFragment extends BaseShowsListFragment implements AbsListView.OnScrollListener, DataProvider.DataProviderListener {

    private static final GOSortOrderView.GOSortOrderItem showSortOrder = new GOSortOrderView.GOSortOrderItem(
            50900, 50908,
            "ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,",
            new DayHeaderCheckerProvider(), new HourSmartIndexFactory());

    private LinearLayout filterBar;
    private GOFilterPickerButton tagFilterButton;
    private GOFilterPickerButton venueFilterButton;
    GOFilterPickerItem venueFilter;
    /**
     * Matched case-insensitively against filter titles to tell the venue filter from the tag
     * filter, and against the chosen item's text to detect that no specific venue is picked.
     */
    String venueLabel;
    /**
     * Holds one entry per date in mDates: the list row where that date's first show sits (its
     * result index plus one), or -1 when the date has no shows. Null until a load returns rows.
     */
    private List<Integer> listPositions;
    /**
     * Holds the indexes into mDates of dates with no shows; these are disabled in the picker.
     */
    private List<Integer> missingDateIndexes;
    /**
     * Set on the first filter pick and only ever set to true here. From then on, setItems re-syncs
     * the date picker, and onScroll stops auto-selecting while a date is selected.
     */
    private boolean filterChanged = false;
    /**
     * True while a code-started scroll toward a date's row is running, so onScroll does not
     * replace the chosen date with one read from the rows.
     */
    private Boolean scrollSelectionPending = false;
    private Boolean userScrolling = false;

    @Override
    protected void changeMenubar() {
        super.changeMenubar();
        updateFilterBarVisibility();
    }

    @Override
    protected void displayTimelineWithState() {
        super.displayTimelineWithState();
        updateFilterBarVisibility();
    }

    @Override
    protected GOSortOrderView.GOSortOrderItem[] getSortOrders(final Context context) {
        return new GOSortOrderView.GOSortOrderItem[] { showSortOrder };
    }

    @Override
    protected boolean isEmptyFullScreen() {

        if (super.isEmptyFullScreen()) {
            // Shows the full-screen empty state only when no venue is picked or the picked item
            // reads as the venue label. With a specific venue picked and no rows, this returns
            // false.
            if (venueFilter == null || venueFilter.getText().equalsIgnoreCase(venueLabel)) {
                return true;
            }
        }

        return false;
    }

    @Override
    protected void onAdapterSet() {
        // Registered each time an adapter is set, so onScroll and onScrollStateChanged follow the
        // current list.
        mListView.setOnScrollListener(this);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        provider = new ShowsFullListProvider(getActivity(), this);
        venueLabel = GOTextManager.from(getContext()).getString(51303);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View mFragmentView = super.onCreateView(inflater, container, savedInstanceState);

        if (mFragmentView != null) {
            filterBar = (LinearLayout) mFragmentView.findViewById(R.id.schedule_filter_bar);

            tagFilterButton = new GOFilterPickerButton(getContext(), "barcontainer_text",
                    "barcontainer_background", "barcontainer_background_pressed");
            venueFilterButton = new GOFilterPickerButton(getContext(), "barcontainer_text",
                    "barcontainer_background", "barcontainer_background_pressed");

            final LinearLayout.LayoutParams firstParam = (LinearLayout.LayoutParams) tagFilterButton.getLayoutParams();
            // Half a dp on each facing side leaves a one-dp gap between the buttons; at density
            // 2.0, each margin is 1 px. The casts require the buttons to carry LinearLayout
            // params.
            firstParam.rightMargin = (int) (getResources().getDisplayMetrics().density * 0.5f);

            final LinearLayout.LayoutParams secondParam = (LinearLayout.LayoutParams) venueFilterButton.getLayoutParams();
            secondParam.leftMargin = (int) (getResources().getDisplayMetrics().density * 0.5f);

            filterBar.addView(tagFilterButton);
            filterBar.addView(venueFilterButton);

            if (savedInstanceState != null) {
                // Restores the venue choice saved in onSaveInstanceState under the same key.
                venueFilter = (GOFilterPickerItem) savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_VENUE");
            }
        }

        return mFragmentView;
    }

    @Override
    public void onDataLoaded(final ArrayList<GOUtils.BaseType> result) {
        // The index mapping runs before super passes the rows on, so listPositions matches this
        // result. An empty or null result, or a missing view, leaves the previous mapping in
        // place.
        if (getView() != null && result != null && result.size() > 0) {
            computeDateIndexes(result);

            mDatePicker.disableDates(missingDateIndexes);
        }
        super.onDataLoaded(result);
    }

    @Override
    public void onDataLoadedWithError() {
        super.onDataLoadedWithError();
    }

    @Override
    public void onDateSelected(final Date date, final int fromSource) {
        super.onDateSelected(date, fromSource);

        // fromSource serves as the date's index in the picker, and listPositions must already hold
        // a load's mapping. The pending flag is set before the jump so that the resulting onScroll
        // keeps this date.
        final int position = listPositions.get(fromSource);
        scrollSelectionPending = true;
        mListView.setSelectionFromTop(position, 0);
        mDatePicker.scrollToPosition(fromSource);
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

        final int position = listPositions.get(fromSource);
        scrollSelectionPending = true;
        mListView.setSelectionFromTop(position, 0);
    }

    @Override
    public void onRecyclerViewScrollHorizontally(final int xScrolled) {
        super.onRecyclerViewScrollHorizontally(xScrolled);

        // scrolled days manually
        final int position = listPositions.get(mDatePicker.getSelectedDatePosition());
        // The list follows whichever cell the strip now has selected, and the pending flag stops
        // the jump from re-selecting another date.
        scrollSelectionPending = true;
        mListView.setSelectionFromTop(position, 0);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_VENUE", venueFilter);
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // Nothing to follow before a load has returned rows.
        if (listPositions == null) {
            return;
        }
        // This is the date index whose first row is the top visible row, or -1 when the top row
        // falls inside a day.
        final int position = listPositions.indexOf(firstVisibleItem);
        final boolean scrollDisabled = filterChanged && mDatePicker.getSelectedDate() != null;

        // During touch scrolling or a fling, the date changes only when the top row exactly starts
        // a day.
        if (listPositions != null && userScrolling) {
            // scroll by user interaction initiate date selection
            if (position != -1) {
                setDateSelectedAndScroll(mDatePicker.getDateAtPostion(position).date, position);
            }
        } else if (visibleItemCount != 0) {

            // Leaves the selection alone during code-started jumps and, after a filter change,
            // while a date is already selected.
            if (scrollSelectionPending == false && scrollDisabled == false) {
                if (position == -1) {
                    // first visible item does not start a day: pick the last day starting at or before it

                    for (int i = listPositions.size() - 1; i >= 0; i--) {
                        final int offset = listPositions.get(i);

                        // For example, listPositions [1, -1, 6, 12] with firstVisibleItem 8 gives
                        // position -1; the loop skips 12 and stops at 6, selecting date index 2.
                        // The +1 lets a day starting one row below the top count. The -1 check is
                        // needed because -1 would always pass the <= test.
                        if (offset <= firstVisibleItem + 1 && offset != -1) {
                            setDateSelectedAndScroll(mDatePicker.getDateAtPostion(i).date, i);
                            break;
                        }
                    }
                } else {
                    setDateSelectedAndScroll(mDatePicker.getDateAtPostion(position).date, position);
                }
            }

            // Cleared after any pass with visible rows, so only the first onScroll after a jump is
            // ignored.
            scrollSelectionPending = false;
        }
    }

    protected void setDateSelectedAndScroll(final Date date, final int datePosition) {
        mDatePicker.selectDateCell(datePosition);
        setDateSelectedAndScroll(date);
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // flag to select date for position on scroll
        userScrolling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL ||
                scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;

        // Going idle also ends a pending jump, covering scrolls that produced no onScroll with
        // visible rows.
        if (scrollSelectionPending == true && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            scrollSelectionPending = false;
        }

    }

    @Override
    public void onSelectSortOrder(final GOSortOrderView.GOSortOrderItem sortOrderItem) {
        super.onSelectSortOrder(sortOrderItem);
        // Only hands the order to the provider; no run is started here.
        provider.setSortOrder(sortOrderItem);
    }

    @Override
    public void onTagFilterResult(final int requestCode, final int resultCode, final Intent data) {
        if (data != null && requestCode == GOFilterPickerFragment.REQUEST_CODE_FILTER_SELECTOR) {
            if (data != null) {
                final GOFilterList filterList = (GOFilterList) data.getSerializableExtra("com.allevan.android.goevent.goframework.args.ARGS_FILTER_LIST");

                final GOFilterPickerItem currentFilterItem = filterList.getCurrentItem();
                // With one filter, it lives in the menubar text view at index 0. With two, index 0
                // holds tags and index 1 holds venues, each with its own button.
                final Boolean justOneFilter = filters.size() == 1;
                final String filterLabel = currentFilterItem != null ? currentFilterItem.getText() : filterList.getTitle();

                if (justOneFilter) {
                    filterPickerTextView.setText(filterLabel);
                    filters.set(0, filterList);
                }

                // The venue filter is recognized by its title matching venueLabel. Its chosen item
                // goes to the provider and applies when the query is next built.
                if (filterList.getTitle().equalsIgnoreCase(venueLabel)) {
                    if (justOneFilter == false) {
                        venueFilterButton.setText(filterLabel);
                        filters.set(1, filterList);
                    }
                    venueFilter = currentFilterItem;
                    ((ShowsFullListProvider) provider).setVenueFilter(venueFilter);

                } else {
                    if (justOneFilter == false) {
                        filters.set(0, filterList);
                        tagFilterButton.setText(filterLabel);
                    }
                    // Any other filter is treated as a tag filter, so its current item is cast to
                    // GOTagManager.Tag.
                    getTagFormatter().setCurrentTag((GOTagManager.Tag) filterList.getCurrentItem());
                    selectedTag = (GOTagManager.Tag) filterList.getCurrentItem();
                }

                // filterChanged makes the next setItems move the date picker off dates that the
                // new filter leaves empty.
                filterChanged = true;
                onSelectTagFilter();
            }
        }
    }

    @Override
    protected void setItems(final View view, final Object storedState, final ListAdapter adapter, final int dayPref,
            final boolean dateFilterOff) {
        if (filterChanged) {
            super.setItems(view, storedState, adapter, dayPref, dateFilterOff);
            // After a filter change, the selected date may have lost all its shows, so the loop
            // finds the nearest available dates before and after it in listPositions.
            if (mDatePicker.getSelectedDate() != null && missingDateIndexes.contains(mDatePicker.getSelectedDatePosition())) {

                Long minDiff = null;
                Long maxDiff = null;
                int lastAvailableIndex = -1;
                int nextAvailableIndex = -1;

                for (int i = 0; i < listPositions.size(); i++) {
                    if (listPositions.get(i) == -1) {
                        // date not available
                        continue;
                    }

                    if (i > mDatePicker.getSelectedDatePosition()) {
                        nextAvailableIndex = i;
                        break;
                    }
                    lastAvailableIndex = i;
                }

                if (lastAvailableIndex != -1) {
                    final DateInfo firstInfo = mDatePicker.getDateAtPostion(lastAvailableIndex);
                    minDiff = Long
                            .valueOf(mDatePicker.getSelectedDate().getTime() - firstInfo.date.getTime());
                }

                if (nextAvailableIndex != -1) {
                    final DateInfo firstInfo = mDatePicker.getDateAtPostion(nextAvailableIndex);
                    maxDiff = Long
                            .valueOf(firstInfo.date.getTime() - mDatePicker.getSelectedDate().getTime());
                }

                // The date closer in time wins, and a tie goes to the earlier one. For example,
                // with index 3 selected, index 1 two days earlier and index 5 one day later,
                // maxDiff < minDiff, so index 5 is selected. If no date is available, the
                // selection stays.
                if (minDiff != null && maxDiff != null) {
                    if (maxDiff < minDiff) {
                        mDatePicker.selectDateCell(nextAvailableIndex);
                    } else {
                        mDatePicker.selectDateCell(lastAvailableIndex);
                    }
                } else if (minDiff != null) {
                    mDatePicker.selectDateCell(lastAvailableIndex);
                } else if (maxDiff != null) {
                    mDatePicker.selectDateCell(nextAvailableIndex);
                }

            }

            // The list then jumps to the selected date's row, and mSelectedDate follows the
            // picker.
            if (mDatePicker.getSelectedDatePosition() != -1) {
                mListView.setSelection(listPositions.get(mDatePicker.getSelectedDatePosition()).intValue());
                mSelectedDate = mDatePicker.getSelectedDate();
            }
        } else {
            super.setItems(view, storedState, adapter, dayPref, dateFilterOff);
        }
    }

    @Override
    protected void switchBetweenListViewAndTimeline(final boolean descAnim) {
        super.switchBetweenListViewAndTimeline(descAnim);
        updateFilterBarVisibility();
    }

    @Override
    public void tagFormatterInitialized(final ListTagFormatter tagFormatter, final View fragmentView) {

        super.tagFormatterInitialized(tagFormatter, fragmentView);

        // A restored fragment skips the venue loader and builds from the filters it already has.
        if (GOConfigManager.from(getContext()).getBoolean("schedule_shows_on_more_than_one_venue") && !restoredState) {
            // Loader 4 is handed to VenueFilterLoaderCallbacks with the view and formatter; this
            // branch does not call initViewsAndLoadDates itself.
            getLoaderManager().restartLoader(4, null, new VenueFilterLoaderCallbacks(this, fragmentView, tagFormatter));
        } else {

            // setupFilterButtons reads filters.get(1), so it needs at least two filters.
            if (filters.size() > 1) {
                setupFilterButtons();
            }

            initViewsAndLoadDates(fragmentView, (AbstractScheduleTagFormatter) tagFormatter);
        }
    }

    /**
     * With two or more filters, the timeline hides the bar and shows the first filter in the
     * menubar, while the list shows the bar and the default logo. With fewer filters, the timeline
     * gets the logo, and the list gets the single filter in the menubar.
     */
    private void updateFilterBarVisibility() {
        if (filterBar != null && filters != null && filters.size() > 1) {
            if (mTimelineVisible && getMenuBar() != null) {
                filterBar.setVisibility(View.GONE);
                addFilterToMenuBar(filters.get(0));
            } else {
                filterBar.setVisibility(View.VISIBLE);
                setDisplayDefaultLogoInMenubar(true);
                if (getMenuBar() != null) {
                    getMenuBar().resetCenterView();
                }
            }
        } else if (mTimelineVisible) {
            setDisplayDefaultLogoInMenubar(true);
            getMenuBar().resetCenterView();
        } else if (filters != null && filters.size() > 0) {
            addFilterToMenuBar(filters.get(0));
        }
    }

    final void setupFilterButtons() {

        filterBar.setVisibility(View.VISIBLE);
        // Each button shows the chosen item's text, or the list title when nothing is chosen.
        tagFilterButton
                .setText(filters.get(0).getCurrentItem() != null
                        ? filters.get(0).getCurrentItem().getText() : filters.get(0).getTitle());
        venueFilterButton
                .setText(filters.get(1).getCurrentItem() != null
                        ? filters.get(1).getCurrentItem().getText() : filters.get(1).getTitle());

        tagFilterButton.setOnClickListener(new FirstFilterClickListener(this));

        venueFilterButton.setOnClickListener(new SecondFilterClickListener(this));

        updateFilterBarVisibility();
    }

    private void computeDateIndexes(final ArrayList<GOUtils.BaseType> result) {

        // Without a date range, the rows are cleared and both lists stay empty.
        if (mDates == null && result != null) {
            result.clear();
        }
        // New lists are built on each call, so listPositions ends with exactly one entry per date
        // whenever mDates is set.
        listPositions = new ArrayList<Integer>();
        missingDateIndexes = new ArrayList<Integer>();

        if (result != null && mDates != null) {
            boolean dateFound = false;
            for (final DateInfo date : mDates) {
                for (final GOUtils.BaseType dbHashMap : result) {
                    if (dbHashMap instanceof GODatabaseHashMap) {
                        final Date d = ((GODatabaseHashMap) dbHashMap).getDate("RefDate");

                        if (GCDateUtils.isSameDay(d, date.date)) {
                            // The first row in result order with the same RefDate day marks the
                            // date, stored as its index plus one. For example, rows dated d0, d0,
                            // d2 against dates d0, d1, d2 give listPositions [1, -1, 3] and
                            // missingDateIndexes [1].
                            listPositions.add(Integer.valueOf(result.indexOf(dbHashMap) + 1));
                            dateFound = true;
                            break;
                        }
                    }
                }

                if (!dateFound) {
                    missingDateIndexes.add(mDates.indexOf(date));
                    listPositions.add(Integer.valueOf(-1));
                }
                // Reset for each date so that a date found earlier does not mask a missing one.
                dateFound = false;
            }
        }
    }

}
