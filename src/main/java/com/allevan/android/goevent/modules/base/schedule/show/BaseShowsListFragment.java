/*
 * Shows the shows for one selected date, either as a list with ad cells or as a horizontal
 * timeline, and keeps both in step with a date picker. Dates come from a background loader or from
 * saved state. When they arrive, the picker is set to the date closest to now and the daily
 * provider runs. Its results come back through onDataLoaded into updateListItems, which creates or
 * refills the list adapter. Scrolling the timeline selects the matching picker cell, and picking a
 * date scrolls the timeline to that date's offset. Favorite changes are posted to a handler and
 * applied by FavoriteChangeRunnable.
 */
package com.allevan.android.goevent.modules.base.schedule.show;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOFragment;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.format.HashMapWashingDateFormatter;
import com.allevan.android.goevent.goframework.manager.GODateManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.manager.model.DateInfo;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.DateTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.DateFilteredTagFormatter;
import com.allevan.android.goevent.goframework.tag.restricted.DateRestrictedTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GODatePickerView;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavorite;
import com.allevan.android.goevent.goframework.widget.adapter.GOAdSimpleArrayAdapter;
import com.allevan.android.goevent.modules.ads.Ad;
import com.allevan.android.goevent.modules.base.schedule.show.daily.ShowsDailyListProvider;
import com.allevan.android.goevent.modules.timeline.AdapterLayoutProvider;
import com.allevan.android.goevent.modules.timeline.TimelineAdapter;
import com.allevan.android.goevent.modules.timeline.TimelineLayoutManager;
import com.allevan.android.goevent.modules.timeline.TimelineProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public abstract class BaseShowsListFragment extends GOScheduleListFragment implements GODatePickerView.DatePickerSelectionListener, AdapterView.OnItemClickListener, GODateManager.BackgroundDatesLoader.DateLoaderListener, GOFavoriteManager.FavoriteListener, DataProvider.DataProviderListener, TimelineAdapter.TimelineListener, TimelineLayoutManager.ScrollListenerHorizontally, AdapterLayoutProvider.LayoutReadyListener {

    public static final String ARGS_SHOW_TIMELINE = "com.allevan.android.goevent.goframework.args.SHOW_TIMELINE";

    /**
     * Created with the fragment, so a posted runnable runs later on the looper of the thread that
     * built the fragment, not inside the favorite manager's callback.
     */
    private Handler favoriteHandler = new Handler();
    /**
     * Handed to every ShowsListAdapter that updateListItems creates.
     */
    private Handler adapterHandler = new Handler();

    // the date picker view
    protected GODatePickerView mDatePicker;

    /**
     * Dates that have shows, set by onDatesLoaded or restoreState. While this is null,
     * initViewsAndLoadDates starts a background loader and onTimelineFinishedFirstLoad defers the
     * offset refresh.
     */
    protected List<DateInfo> mDates;

    /**
     * Date chosen in the picker. It builds the metrics view name and is passed to a
     * ShowsDailyListProvider.
     */
    protected Date mSelectedDate;

    //
    // Timeline View
    //
    protected boolean mTimelineVisible;

    /**
     * Package-private, like timelineAdapter, so FavoriteChangeRunnable can rebind the timeline.
     */
    RecyclerView timelineRecycler;
    TimelineAdapter timelineAdapter;
    private TimelineLayoutManager timelineLayoutManager;

    /**
     * Cleared by the first scrollTimelineToSelection call that finds picker, layout manager and
     * adapter. Only that call may centre on the what's-on position.
     */
    private boolean initialScrollPending = true;

    private TimelineProvider timelineProvider;

    /**
     * Last started loader, kept so a second one is not started while it runs and so
     * onTimelineFinishedFirstLoad can add a listener to it.
     */
    private GODateManager.BackgroundDatesLoader datesLoader;

    @Override
    protected int getLayoutToInflate() {
        return R.layout.schedule;
    }

    /**
     * An adapter that has not been created yet counts as empty, so switching back to the list
     * before any data arrives shows the empty state.
     */
    private boolean isAdapterEmpty() {
        return mAdapter == null || mAdapter.isEmpty();
    }

    @Override
    protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener) {
        // Restricted tag IDs take precedence. Next, exclude IDs are paired with any filter IDs.
        // Otherwise only filter IDs are used, and they may be null. Every branch passes the same
        // two trailing numbers.
        Bundle args = getArguments();

        if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS")) {
            return new DateRestrictedTagFormatter(context, listener,
                    args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"), 1, 51301);
        } else if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS")) {
            return new DateFilteredTagFormatter(context, listener,
                    args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
                    args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"),
                    1, 51301);
        } else {
            int[] filterIds = (args != null) ? args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null;
            return new DateFilteredTagFormatter(context, listener,
                    filterIds,
                    1, 51301);
        }
    }

    protected boolean isEmptyFullScreen() {
        // With no formatter or no current tag, the empty state fills the whole screen rather than
        // sitting under the header.
        return  (getTagFormatter() == null) || (getTagFormatter().getCurrentTag() == null);
    }

    @Override
    protected void displayListViewWithState(View contentView, boolean adapterIsEmpty, boolean emptyFullScreen) {
        // While loading, only the loading state view is visible. The list, sort bar, picker and
        // timeline are all hidden.
        if (isLoading) {
            if (timelineRecycler != null) {
                timelineRecycler.setVisibility(View.GONE);
            }
            mListView.setVisibility(View.GONE);
            mSortOrderView.setVisibility(View.GONE);
            if (mDatePicker != null) {
                mDatePicker.setVisibility(View.GONE);
            }
            mStateFullView.setState(StatefulView.STATE_LOADING);
            mStateFullView.setVisibility(View.VISIBLE);
        } else {
            mStateFullView.setVisibility(View.GONE);
            if (mDatePicker != null) {
                mDatePicker.setVisibility(View.VISIBLE);
            }
            if (!mTimelineVisible) {
                // List mode lets the superclass lay out the list or empty view first. The extras
                // below are adjusted around that result.
                super.displayListViewWithState(contentView, adapterIsEmpty, emptyFullScreen);

                // The sort bar is shown only when it has more than one option. It then copies the
                // list's visibility, so it is hidden whenever the list is hidden.
                if (mSortOrderView.getChildCount() > 1) {
                    mSortOrderView.setVisibility(mListView.getVisibility());
                } else {
                    mSortOrderView.setVisibility(View.GONE);
                }
                if (timelineRecycler != null) {
                    timelineRecycler.setVisibility(View.GONE);
                }
            } else if (adapterIsEmpty && emptyFullScreen) {
                if (mDatePicker != null) {
                    mDatePicker.setVisibility(View.GONE);
                }
                if (timelineRecycler != null) {
                    timelineRecycler.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * While loading, only the state view shows; otherwise the timeline replaces the list.
     */
    protected void displayTimelineWithState() {
        if (isLoading) {
            if (timelineRecycler != null) {
                timelineRecycler.setVisibility(View.GONE);
            }
            mListView.setVisibility(View.GONE);
            mSortOrderView.setVisibility(View.GONE);
            mStateFullView.setState(StatefulView.STATE_LOADING);
            mStateFullView.setVisibility(View.VISIBLE);
        } else if (timelineRecycler != null) {
            mStateFullView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mSortOrderView.setVisibility(View.GONE);
            timelineRecycler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * List adapter whose ad cells use the Schedule placement. The subtitle is the formatted date
     * and time and the second subtitle is the venue title.
     */
    private class ShowsListAdapter extends GOAdSimpleArrayAdapter {

        @Override
        public Ad.AdDisplayPlace adDisplayPlace() {
            return Ad.AdDisplayPlace.Schedule;
        }

        public ShowsListAdapter(Context c, ArrayList<GOUtils.BaseType> list, Handler handler) {
            super(c, list, handler);
        }

        @Override
        protected String getCellSubtitle(GODatabaseHashMap result) {
            // A new formatter is built on each call from these column keys. It appends the
            // formatted text for the row to an empty builder.
            HashMapWashingDateFormatter formatter = new HashMapWashingDateFormatter(new String[]{"ShowDateStart", "ShowTimeStart"
                    ,"ShowDateStart", "ShowTimeEnd", "ShowDateStart"});

            return formatter.append(getContext(), new StringBuilder(), result).toString();
        }

        @Override
        protected String getCellSubtitle2(GODatabaseHashMap result) {
            return result.getString("VenueTitle");
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            // The cast is safe only because instanciateView creates favorite cells whenever
            // favorites are not Disabled. In Show mode the cell gets the row's Id with type 1;
            // otherwise it gets the row's own ObjectId and ObjectType.
            if (v instanceof GOListViewCell &&
                    (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled)) {
                GOListViewCellFavorite GOListViewCellFavoriteView = (GOListViewCellFavorite) v;
                GODatabaseHashMap item = ((GODatabaseHashMap)getItem(position));

                if (item != null) {
                    if(Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
                        GOListViewCellFavoriteView.setObjectInfo(item.getString("Title"), item.getInt("Id"), 1);
                    }
                    else {
                        GOListViewCellFavoriteView.setObjectInfo(item.getString("Title"), item.getInt("ObjectId"), item.getInt("ObjectType"));
                    }
                }
            }

            // Ad views are bound only for this partner, after the normal cell setup.
            if (PartnerManager.getInstance().isLnePartner()) {
                BaseShowsListFragment.this.bindAdView(v, position);
            }

            return v;
        }

        @Override
        protected GOListViewCell instanciateView(Context context, int viewType) {
            if(Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) {
                return new GOListViewCellFavorite(context);
            }

            return new GOListViewCell(context);
        }
    }

    @Override
    public boolean getAdIsActivated() {
        // Both text entries must read "true", in any case; null or any other text turns ads off.
        return Boolean.valueOf(GOTextManager.from(getContext()).getString(501400)) &&
                Boolean.valueOf(GOTextManager.from(getContext()).getString(501402));
    }

    @Override
    public int getAdRow() {
        // A null or empty entry gives row 0. Any other non-numeric text makes parseInt throw
        // NumberFormatException.
        String row = GOTextManager.from(getContext()).getString(501501);
        if (null != row && !row.isEmpty()) {
            return Integer.parseInt(row);
        }
        return 0;
    }

    @NonNull
    @Override
    public String getAdUnit() {
        return GOTextManager.from(getContext()).getString(501511);
    }

    @Override
    public String getMetricsViewName() {

        // Locale.US keeps the formatting fixed. The result is "/schedule/shows/" followed by the
        // SQLite date string of mSelectedDate.
        if (mSelectedDate != null) {
            return String.format(Locale.US, "/schedule/shows/%s", GCSQLiteUtils.sqliteDateString(mSelectedDate));
        } else {
            return "NO_ANALYTICS";
        }
    }

    /**
     * With dates already known, it sets up the picker, recomputes timeline offsets and runs the
     * provider at once. Otherwise it starts a loader, but only if none exists or the last one has
     * finished. The cast requires the tag formatter to be a DateTagFormatter.
     */
    public void initViewsAndLoadDates(View v, AbstractScheduleTagFormatter tagFormatter) {
        initViews(v, tagFormatter, mAdapter, true);
        if (mDates != null) {
            mDatePicker.initDatePicker(mDates, this, mSelectedDate);
            if (timelineAdapter != null && timelineRecycler != null) {
                timelineAdapter.refreshOffSetsForDates(mDates, timelineRecycler.getWidth());
            }
            provider.run();
        } else if (datesLoader == null || datesLoader.getStatus() == AsyncTask.Status.FINISHED) {
            datesLoader = new GODateManager.BackgroundDatesLoader(v.getContext(), (DateTagFormatter)getTagFormatter(), this);
            datesLoader.execute();
        }
    }

    //
    // LIFECYCLE
    //

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps fields such as mDates and the adapter across configuration
        // changes. The favorite listener added here is removed in onDestroy.
        setRetainInstance(true);
        GOFavoriteManager.from(getContext()).addFavoriteListener(this);
        mTimelineVisible = false;
        // Reads dates and selected date back only when a bundle was saved.
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if(v != null) {

            mDatePicker = (GODatePickerView) v.findViewById(R.id.date_picker);

            // The timeline shows every day's shows; its provider runs once the tag formatter is set.
            timelineRecycler = (RecyclerView) v.findViewById(R.id.timeline_recycler);
            timelineAdapter = new TimelineAdapter(getContext(), this, this);
            // The layout manager is built on the adapter and reports horizontal scrolls to
            // onRecyclerViewScrollHorizontally.
            timelineLayoutManager = new TimelineLayoutManager(timelineAdapter);
            timelineLayoutManager.setOnScrollListenerHorizontally(this);
            timelineRecycler.setLayoutManager(timelineLayoutManager);
            timelineRecycler.setAdapter(timelineAdapter);
            // The provider fills the timeline adapter; tagFormatterInitialized gives it a
            // formatter and runs it.
            timelineProvider = new TimelineProvider(getActivity(), timelineAdapter);

            getArguments();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // counterpart of the registration in onCreate(Bundle savedInstanceState)
        GOFavoriteManager.from(getContext()).removeFavoriteListener(this);
    }

    //
    // <- LIFECYCLE
    //

    //
    // DELEGATE
    //

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // State is read here as well as in onCreate. A null bundle leaves the current fields
        // unchanged.
        restoreState(savedInstanceState);
    }

    // scroll listener for the timeline
    @Override
    public void onRecyclerViewScrollHorizontally(int newOffSet) {
        if (timelineAdapter != null && mDatePicker != null) {
            // The scroll offset is mapped to a date index. The picker selects and scrolls to that
            // cell, and mSelectedDate is read back from it so the fragment follows the timeline.
            int index = timelineAdapter.getDateIndexForOffset(newOffSet);
            // select the corresponding cell
            mDatePicker.selectDateCell(index);
            mSelectedDate = mDatePicker.getSelectedDate();
            mDatePicker.scrollToPosition(index);
        }
    }

    @Override
    public void onLayoutReady() {
        // Only timeline mode ends loading here; list mode ends it in updateListItems when data
        // arrives.
        if (mTimelineVisible) {
            isLoading = false;
            displayTimelineWithState();
        }
    }

    @Override
    public void onTimelineFinishedFirstLoad() {
        // If dates are still loading, the offset refresh waits for the loader through
        // TimelineDatesListener. Otherwise it runs now, and refreshTimelineOffsets does nothing
        // while mDates is null.
        if (mDates == null && datesLoader != null) {
            datesLoader.addDateLoaderListener(new TimelineDatesListener(this));
        } else {
            refreshTimelineOffsets();
        }
    }

    @Override
    public void onTimelineRefreshed() {
        // Each refresh re-applies the scroll. On the first one this may centre on what's on.
        scrollTimelineToSelection();
    }

    @Override
    public void onTimelineSelected(Date date) {
        // Any timeline selection toggles between timeline and list; the date passed in is not
        // used.
        switchBetweenListViewAndTimeline(!mTimelineVisible);
    }

    @Override
    public void onDateSelected(Date date, int index) {
        // The date is stored before the metric is sent, because getMetricsViewName builds the view
        // name from mSelectedDate.
        setDateSelectedAndScroll(date);
        if (null != getActivity()) {
            getMetricsComponent().sendViewMetric();
        }
    }

    /*
    * Call when the user change month in the datePicker
    * */
    @Override
    public void onMonthDateSelected(Date date, int index) {
        setDateSelectedAndScroll(date);
        if (null != getActivity()) {
            getMetricsComponent().sendViewMetric();
        }
    }

    @Override
    public void onFavoriteChanged(boolean asChanged) {
        // The refresh is posted rather than run here, so it happens on the handler's looper after
        // this callback returns.
        favoriteHandler.post(new FavoriteChangeRunnable(this));
    }

    @Override
    public void onSelectTagFilter() {
        // Dropping the adapter makes the next updateListItems build a fresh ShowsListAdapter for
        // the new filter. The list and timeline providers then both reload.
        mAdapter = null;
        provider.run();
        if (timelineProvider != null) {
            timelineProvider.run();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Position 0 is the header row and opens search. Other positions are shifted down by one
        // to adapter indices, so a tap on position 3 opens adapter item 2, if that item is
        // enabled.
        if (mAdapter != null) {
            if(position == 0) {
                onSearchRequested();
            } else if (mAdapter.isEnabled(position - 1)) {
                GODatabaseHashMap result = (GODatabaseHashMap) mAdapter.getItem(position - 1);
                openDetail(result);
            }
        }
    }

    @Override
    public void onItemClickListener(GODatabaseHashMap result) {
        // Null results from the timeline are ignored.
        if (result != null) {
            openDetail(result);
        }
    }

    @Override
    protected void tagFormatterInitialized(ListTagFormatter tagFormatter, View listHeaderView) {
        // The timeline provider gets the formatter only once it is initialized, so this is where
        // the timeline first loads.
        super.tagFormatterInitialized(tagFormatter, listHeaderView);

        if (timelineProvider != null) {
            timelineProvider.setTagFormatter(tagFormatter);
            timelineProvider.run();
        }
    }

    @Override
    public void onDatesLoaded(final List<DateInfo> dates) {
        // Callbacks that arrive after the fragment has detached are ignored.
        if(getActivity() != null) {
            if (dates != null && !dates.isEmpty()) {
                mDates = dates;
                if (timelineAdapter != null && timelineRecycler != null) {
                    timelineAdapter.refreshOffSetsForDates(mDates, timelineRecycler.getWidth());
                }

                // The picker starts on the loaded date closest to the current time.
                Date closestDate = GODateManager.from(getActivity().getApplicationContext()).getClosestDate(new Date(), dates);
                mDatePicker.initDatePicker(dates, this, closestDate);

                // Read back from the picker, so mSelectedDate matches what the picker actually
                // selected.
                mSelectedDate = mDatePicker.getSelectedDate();

                if(getActivity() != null) {
                    getMetricsComponent().sendViewMetric();
                }

                // The daily provider needs the selected date before it runs.
                if(provider instanceof ShowsDailyListProvider) {
                    ((ShowsDailyListProvider)provider).setSelectedDate(mSelectedDate);
                }

                if (provider != null) {
                    provider.run();
                }
            } else {
                // No dates shows the full-screen empty state. It also disables the left picker
                // button, whose drawable switchBetweenListViewAndTimeline swaps.
                setItems(getView(), null, null, true);
                mDatePicker.enableLeftButton(false);
            }
        }
    }

    @Override
    public void onDataLoaded(ArrayList<GOUtils.BaseType> list) {
        updateListItems(list);
    }

    @Override
    public void onDataLoadedWithError() {
        // An error is shown the same way as an empty result.
        updateListItems((ArrayList<GOUtils.BaseType>)null);
    }

    //
    // <- DELEGATE
    //

    //--------------------------------------------------------------
    // PUBLIC METHODS
    //--------------------------------------------------------------

    protected void setDateSelectedAndScroll(Date date) {
        // Updates only the date and the timeline scroll position.
        mSelectedDate = date;
        scrollTimelineToSelection();
    }

    /**
     * Switch between timeline and list view
     * @param timelineVisible    If 'true' set the timeline visible; else set the list view
     */
    protected void switchBetweenListViewAndTimeline(final boolean timelineVisible) {
        // Without a timeline recycler this does nothing and the mode stays as it was.
        if (timelineRecycler != null) {
            mTimelineVisible = timelineVisible;
            if (mTimelineVisible) {
                displayTimelineWithState();
            } else {
                displayListViewWithState(getView(), isAdapterEmpty(), isEmptyFullScreen());
            }
            // The button shows the mode you would switch to: the list drawable while the timeline
            // is visible, and the reverse.
            mDatePicker.setLeftButtonDrawable(mTimelineVisible ? "scheduledatecontainer_list" : "scheduledatecontainer_timeline", true);
            mDatePicker.setLeftButtonContentDescription(mTimelineVisible);
        }
    }

    //--------------------------------------------------------------
    // PRIVATE METHODS
    //--------------------------------------------------------------

    final void refreshTimelineOffsets() {
        // Offsets depend on the recycler's current width, so they are recomputed whenever dates or
        // layout change.
        if (timelineAdapter != null && mDates != null) {
            timelineAdapter.refreshOffSetsForDates(mDates, timelineRecycler.getWidth());
        }
    }

    /**
     * Scrolls the timeline to the 'whats on' position on the first call, else to the selected date
     */
    private void scrollTimelineToSelection() {
        // The first call centres what's on if it falls inside a shown interval. For example,
        // offset 1500 with width 1000 scrolls to 1500 - 500 = 1000. Every other call scrolls to
        // the offset of the picker's selected date. initialScrollPending is cleared either way.
        if (mDatePicker != null && timelineLayoutManager != null && timelineAdapter != null) {
            boolean scheduledToWhatsOn = false;
            if (initialScrollPending &&
                    timelineAdapter.isWhatsOnInsideAShownInterval()) {
                // the timeline view starts on 'whats on' level minus 1/2 of width
                scheduledToWhatsOn = true;
                float offset = timelineAdapter.horizontalOffsetForWhatsOn() -
                        timelineRecycler.getWidth() / 2.0F;
                timelineLayoutManager.scrollHorizontallyTo(
                        Math.round(offset)
                );
            }

            if (!scheduledToWhatsOn) {
                int ind = mDatePicker.getSelectedDatePosition();
                int delta = timelineAdapter.getOffsetForDateIndex(ind);
                timelineLayoutManager.scrollHorizontallyTo(delta);
            }
            initialScrollPending = false;
        }
    }

    private void restoreState(Bundle savedInstanceState) {

        if(savedInstanceState != null) {
            // Keys match those written in onSaveInstanceState; a missing key yields null.
            mDates = (List<DateInfo>)savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_DATES");
            mSelectedDate = (Date)savedInstanceState.getSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_DATE");

            // Keeps the daily provider's date in line with the restored date when the provider
            // already exists.
            if(provider != null && provider instanceof ShowsDailyListProvider) {
                ((ShowsDailyListProvider)provider).setSelectedDate(mSelectedDate);
            }
        }
    }

    private void openDetail(GODatabaseHashMap result) {
        Bundle args = new Bundle();
        // The detail screen class is chosen by ObjectType, and the id and type are passed as
        // arguments.
        int objectType = result.getInt("ObjectType");
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", result.getInt("ObjectId"));
        args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", objectType);
        Class<? extends GOFragment> cl = DetailViewConfiguration.getDetailClassForType(objectType);
        startFragment(this, cl, args);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Dates and selected date are saved under the same keys restoreState reads.
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_DATES", (Serializable)mDates);
        outState.putSerializable("com.allevan.android.goevent.goframework.args.ARGS_SELECTED_DATE", mSelectedDate);
    }

    private void updateListItems(ArrayList<GOUtils.BaseType> list) {

        // In timeline mode, loading ends in onLayoutReady instead.
        if (!mTimelineVisible) {
            isLoading = false;
        }

        final boolean showEmptyViewOnFullScreen = isEmptyFullScreen();

        // The first load creates the adapter and passes the provider's smart index. Later loads
        // clear and refill the same adapter in place, and a null list leaves it empty.
        if (mAdapter == null) {
            mAdapter = new ShowsListAdapter(getActivity(), list, adapterHandler);
            setItems(getView(), list, mAdapter, provider.getSmartIndex(), showEmptyViewOnFullScreen);
        } else {
            ((GOAdSimpleArrayAdapter)mAdapter).clear();
            if (list != null) {
                ((GOAdSimpleArrayAdapter)mAdapter).addAll(list);
            }
            mAdapter.notifyDataSetChanged();
            setItems(getView(), list, null, showEmptyViewOnFullScreen);
        }
    }

    @Override
    public boolean onSearchRequested() {
        Bundle args = new Bundle();
        // Starts the activity's search with a fixed search-type extra and no initial query.
        args.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1282);
        getActivity().startSearch(null, false, args, false);
        return true;
    }
}
