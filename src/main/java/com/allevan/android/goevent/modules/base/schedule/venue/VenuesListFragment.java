/*
 * Venue list screen that can sort by title or, when enabled in config, by distance from the user.
 * Data comes from a VenuesListProvider. Its onDataLoaded and onDataLoadedWithError callbacks feed
 * populateList, which builds or refreshes the ad-aware adapter. Distance order depends on
 * GOLocationManager. Tracking starts when that order is selected, and update() receives the
 * location states, loading only once accurate coordinates arrive. The last state is kept in
 * pendingUpdateState so a tag-filter change can replay it. Setting mAdapter to null on sort or
 * filter changes forces the next load to build a new adapter. Tapping a row opens either the
 * venue's detail screen or its schedule list.
 */
package com.allevan.android.goevent.modules.base.schedule.venue;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.gcframework.widget.StatefulView;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOLocaleManager;
import com.allevan.android.goevent.goframework.manager.GOLocationManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.sqlite.SQLiteColumns;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;
import com.allevan.android.goevent.goframework.tag.restricted.ListRestrictedTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.adapter.GOAdSimpleArrayAdapter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.ads.Ad;

import com.allevan.android.goevent.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VenuesListFragment extends GOScheduleListFragment implements AdapterView.OnItemClickListener, GOLocationManager.LocationSimpleListener, DataProvider.DataProviderListener {

    /**
     * Assigned in onCreateView and used without a null check in onDestroyView, onSelectSortOrder
     * and onSelectTagFilter. Those calls therefore need the view to have been created.
     */
    private GOLocationManager locationManager;

    /**
     * The two selectable orders. Distance sorts on the query's VenueDistance column, title on the
     * article-free TitleOrder and then Subtitle.
     */
    private static final GOSortOrderView.GOSortOrderItem sortByTitle = new GOSortOrderView.GOSortOrderItem(50903, 50911, "TitleOrder COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC");
    private static final GOSortOrderView.GOSortOrderItem sortByDistance = new GOSortOrderView.GOSortOrderItem(50902, 50910, "VenueDistance");

    /**
     * Passed to every adapter built by populateList.
     */
    private Handler handler = new Handler();

    /**
     * Last mode that reached update() with a live view. It starts as waiting for location and is
     * replayed by onSelectTagFilter when no position is known.
     */
    private int pendingUpdateState = GOLocationManager.GeolocState.WAITING_FOR_LOCATION;

    /**
     * Set once any tag-filter result arrives and never cleared here, so isUnfiltered stays false
     * from then on.
     */
    private boolean tagFilterResultReceived = false;

    @Override
    protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context c, AbstractScheduleTagFormatter.OnTagFormatterListener listener) {
        Bundle args = getArguments();

        // Precedence: restricted ids win, then exclude ids (paired with the filter ids), then
        // filter ids alone, otherwise a formatter with no ids. All four share the constants 4 and
        // 51301.
        if ((args != null) && (args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"))) {
            return new ListRestrictedTagFormatter(c, listener, args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"), 4, 51301);
        } else if ((args != null) && (args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"))) {
            return new ListFilteredTagFormatter(c, listener, args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"), args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"), 4, 51301);
        } else if ((args != null) && (args.containsKey("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"))) {
            return new ListFilteredTagFormatter(c, listener, args != null ? args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null, 4, 51301);
        } else {
            return new ListFilteredTagFormatter(c, listener, null, 4, 51301);
        }
    }

    @Override
    public boolean getAdIsActivated() {
        // Boolean.valueOf yields true only for a non-null text equal to "true" ignoring case. Both
        // texts must be true for ads to show.
        return Boolean.valueOf(GOTextManager.from(getContext()).getString(501400))
                && Boolean.valueOf(GOTextManager.from(getContext()).getString(501405));
    }

    @Override
    public int getAdRow() {
        String s = GOTextManager.from(getContext()).getString(501504);
        // A null or empty text means row 0. Any other non-numeric text makes parseInt throw
        // NumberFormatException.
        return s == null || s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    @NonNull @Override
    public String getAdUnit() {
        return GOTextManager.from(getContext()).getString(501514);
    }

    @Override
    public String getMetricsViewName() {
        // Gives "/schedule/venues".
        return String.format(Locale.US, "/schedule/%s", "venues");
    }

    @Override
    protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context c) {
        // Without the coordinates flag only title order is offered, so distance tracking can never
        // start.
        if (!GOConfigManager.from(c).getBoolean("schedule_venue_with_coordinates")) {
            return new GOSortOrderView.GOSortOrderItem[]{sortByTitle};
        }

        return new GOSortOrderView.GOSortOrderItem[]{sortByTitle, sortByDistance};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        setEmptyViewText(GOTextManager.from(getContext()).getString(50714));

        this.locationManager = GOLocationManager.from(getActivity());

        // When the view is recreated with distance order already selected, tracking resumes right
        // away.
        if (getSelectedSortOrder() == sortByDistance) {
            this.locationManager.startTrackingPosition(this);
        }

        provider = new VenuesListProvider(getActivity(), this);

        return v;
    }

    @Override
    public void onDataLoaded(ArrayList<GOUtils.BaseType> data) {
        // An empty result in distance order is shown as the no-location error. The list is still
        // populated afterwards.
        if (this.getSelectedSortOrder().mTitleId == sortByDistance.mTitleId && data != null && data.size() == 0) {
            this.update(GOLocationManager.GeolocState.NO_LOCATION_AVAILABLE, null);
        }
        populateList(data);
    }

    @Override
    public void onDataLoadedWithError() {
        // Passing null empties a reused adapter, or builds one with no values on the first load.
        populateList(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Tracking is stopped only if it is running. The provider is detached and dropped, and a
        // later onCreateView makes a new one.
        if (this.locationManager.isTrackingPosition(this)) {
            this.locationManager.stopTrackingPosition(this);
        }

        provider.removeListener(this);
        this.provider = null;
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        // Position 0 is the search row, so list positions are one ahead of adapter positions:
        // tapping position 3 reads adapter item 2.
        if (mAdapter == null) {
            return;
        }

        // Search item
        if (position == 0) {
            onSearchRequested();
        } else if (this.mAdapter.isEnabled(position - 1)) {
            GODatabaseHashMap item = (GODatabaseHashMap) mAdapter.getItem(position - 1);
            Bundle extras = new Bundle();

            if (item != null) {
                // DETAIL opens the detail class for object type 4 with the venue id. SCHEDULE
                // opens VenueScheduleListFragment with the id and whether NbObjects is above zero.
                // Any other type does nothing.
                if (item.getInt("DetailViewType") == SQLiteColumns.Venue.DetailType.DETAIL.getType()) {
                    extras.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", item.getInt("Id"));
                    extras.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 4);
                    startFragment(this, DetailViewConfiguration.getDetailClassForType(4), extras);
                } else if (item.getInt("DetailViewType") == SQLiteColumns.Venue.DetailType.SCHEDULE.getType()) {
                    extras.putInt(VenueScheduleListFragment.Companion.getEXTRA_VENUE_ID(), item.getInt("Id"));
                    extras.putBoolean(VenueScheduleListFragment.Companion.getEXTRA_HAS_DATA(), item.getInt("NbObjects") > 0);

                    startFragment(this, VenueScheduleListFragment.class, extras);
                }
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        Bundle appSearchData = new Bundle();
        // The search is tagged with type 1285 in its app data. It starts with no initial query and
        // no global search.
        appSearchData.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1285);

        getActivity().startSearch(null, false, appSearchData, false);
        return true;
    }

    @Override
    public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem sortOrderItem) {
        super.onSelectSortOrder(sortOrderItem);

        // Dropping the adapter makes the next populateList build a fresh one instead of refilling
        // the old one.
        this.mAdapter = null;

        View v = getView();

        // The provider gets the new order before either branch, so the next run uses it.
        provider.setSortOrder(sortOrderItem);

        // Distance order does not run the provider here. The load waits for update() to receive
        // ACCURATE_COORDINATES from the location manager. The state texts switch to their
        // location-specific versions.
        if (sortOrderItem.mTitleId == VenuesListFragment.sortByDistance.mTitleId) {
            if (v != null) {
                StatefulView statefulView = v.findViewById(R.id.stateful_view);
                statefulView.setErrorTitle(GOTextManager.from(v.getContext()).getString(50703));
                statefulView.setLoadingText(GOTextManager.from(v.getContext()).getString(101300));
            }
            this.locationManager.startTrackingPosition(this);
        } else {
            if (v != null) {
                StatefulView statefulView = v.findViewById(R.id.stateful_view);
                statefulView.setErrorTitle(GOTextManager.from(v.getContext()).getString(112));
                statefulView.setLoadingText(GOTextManager.from(v.getContext()).getString(110));
            }
            this.locationManager.stopTrackingPosition(this);
            provider.run();
        }
    }

    @Override
    public void onSelectTagFilter() {
        this.mAdapter = null;

        // In distance order with no known position, a run would have nothing to measure from, so
        // the saved state is shown instead. A saved ACCURATE_COORDINATES is downgraded to
        // NO_LOCATION_AVAILABLE because no location actually exists.
        if (getSelectedSortOrder() == VenuesListFragment.sortByDistance && this.locationManager.getLastLocation() == null) {
            if (this.pendingUpdateState == GOLocationManager.GeolocState.ACCURATE_COORDINATES) {
                this.pendingUpdateState = GOLocationManager.GeolocState.NO_LOCATION_AVAILABLE;
            }
            this.update(this.pendingUpdateState, null);
            return;
        }

        provider.run();
    }

    @Override
    public void onTagFilterResult(int requestCode, int resultCode, Intent data) {
        // The flag is set before delegating, so isUnfiltered is already false for anything the
        // base class triggers.
        this.tagFilterResultReceived = true;

        super.onTagFilterResult(requestCode, resultCode, data);
    }

    @Override
    protected void tagFormatterInitialized(ListTagFormatter tagFormatter, View view) {
        super.tagFormatterInitialized(tagFormatter, view);

        // Uses the current adapter, which is null on first setup, and passes true as the last
        // argument.
        initViews(view, (AbstractScheduleTagFormatter) tagFormatter, this.mAdapter, true);
    }

    @Override
    public void update(int mode, Location location) {
        View v = getView();
        // With no view the mode is not recorded, so pendingUpdateState keeps its previous value.
        if (v == null) return;
        switch (mode) {
            // Every mode other than waiting or accurate coordinates, including
            // NO_LOCATION_AVAILABLE, hides the list and shows the location error state.
            default:
                ListView lv = v.findViewById(android.R.id.list);
                StatefulView statefulView = v.findViewById(R.id.stateful_view);

                lv.setVisibility(View.GONE);
                statefulView.setVisibility(View.VISIBLE);
                statefulView.setErrorTitle(GOTextManager.from(v.getContext()).getString(50703));
                statefulView.setState(StatefulView.STATE_ERROR);
                break;
            case GOLocationManager.GeolocState.WAITING_FOR_LOCATION:
                lv = v.findViewById(android.R.id.list);
                statefulView = v.findViewById(R.id.stateful_view);

                lv.setVisibility(View.GONE);
                statefulView.setVisibility(View.VISIBLE);
                statefulView.setState(StatefulView.STATE_LOADING);
                break;
            case GOLocationManager.GeolocState.ACCURATE_COORDINATES:
                // The provider runs with accurate coordinates. Its results arrive through
                // onDataLoaded.
                provider.run();
                break;
        }

        // Recorded after the view check, so onSelectTagFilter can replay the latest shown state.
        this.pendingUpdateState = mode;
    }

    private boolean isUnfiltered() {
        return !this.tagFilterResultReceived;
    }

    private void populateList(ArrayList<GOUtils.BaseType> values) {
        // Set list items.
        if (mAdapter == null) {
            mAdapter = new VenueListAdapter(getContext(), values, this.handler);

            setItems(getView(), values, mAdapter, null, isUnfiltered());
        } else {
            ((GOAdSimpleArrayAdapter) mAdapter).clear();

            if (values != null) {
                ((GOAdSimpleArrayAdapter) mAdapter).addAll(values);
            }

            setItems(this.getView(), values, null, isUnfiltered());
            // Only dataset changed.
            mAdapter.notifyDataSetChanged();
        }
    }

    private class VenueListAdapter extends GOAdSimpleArrayAdapter {
        public VenueListAdapter(Context context, List<GOUtils.BaseType> list, Handler handler) {
            super(context, list, handler);
        }

        @Override
        public Ad.AdDisplayPlace adDisplayPlace() {
            // Places ads using the Venues slot.
            return Ad.AdDisplayPlace.Venues;
        }

        @Override
        public void bindView(Context context, View view, int position, int flags) {
            super.bindView(context, view, position, flags);

            Object item = getItem(position);

            // Ratings appear only when the config enables them and the cell and item are of the
            // expected types. Rateable 1 shows the venue's rating with object type 4. Any other
            // value hides the rating view.
            if (GOConfigManager.from(context).getBoolean("object_rating_enabled") && view instanceof GOListViewCell && item instanceof GODatabaseHashMap) {
                GOListViewCell listViewCell = (GOListViewCell) view;
                GODatabaseHashMap venue = (GODatabaseHashMap) item;

                if (venue.getInt("Rateable") == 1) {
                    listViewCell.setRating(4, venue.getInt("Id"));
                } else {
                    listViewCell.getRatingView().setVisibility(View.GONE);
                }
            }

            // Ad views are bound only under the partner check.
            if (PartnerManager.getInstance().isLnePartner()) {
                VenuesListFragment.this.bindAdView(view, position);
            }
        }

        @Override
        protected String getCellSubtitle2(GODatabaseHashMap item) {
            // The distance text replaces the default subtitle only in distance order. Without a
            // known position, or for a venue without coordinates, the cell gets no subtitle.
            if (VenuesListFragment.this.getSelectedSortOrder() == VenuesListFragment.sortByDistance) {
                Location position = VenuesListFragment.this.locationManager.getLastLocation();

                if (position == null || item.get("Latitude") == null || item.get("Longitude") == null) {
                    return null;
                }

                double venueLatitude = item.getDouble("Latitude");
                double venueLongitude = item.getDouble("Longitude");
                float[] result = new float[2];

                Location.distanceBetween(position.getLatitude(), position.getLongitude(), venueLatitude, venueLongitude, result);
                // Location.distanceBetween writes meters into result[0], and the cast truncates,
                // so 1234.9 becomes 1234.
                int distanceInMeter = (int) result[0];

                // True when the default locale's country has the same ISO3 code as the US locale.
                // This picks miles and yards instead of kilometers and meters.
                boolean locales = GOLocaleManager.Companion.getDefaultLocale().getISO3Country().equalsIgnoreCase(Locale.US.getISO3Country());

                // Thresholds: above 50000 m a fixed text. Above 1000 m kilometers or miles, so
                // 2500 gives 2.5 km or 2.5 × 0.62137 ≈ 1.55 mi. Otherwise meters or yards, so 800
                // gives 800 m or round(874.9) = 875 yd. Exactly 50000 falls in the kilometer band
                // and exactly 1000 in the meter band.
                if (distanceInMeter > 50000) {
                    if (locales) {
                        return GOTextManager.from(getContext()).getString(51705);
                    } else {
                        return GOTextManager.from(getContext()).getString(51700);
                    }
                } else if (distanceInMeter > 1000) {
                    if (locales) {
                        return String.format(Locale.US, GOTextManager.from(getContext()).getString(51703), (distanceInMeter / 1000f * 0.62137f));
                    } else {
                        return String.format(Locale.US, GOTextManager.from(getContext()).getString(51701), (distanceInMeter / 1000f));
                    }
                } else {
                    if (locales) {
                        return String.format(Locale.US, GOTextManager.from(getContext()).getString(51704), Math.round(distanceInMeter * 1.09361f));
                    } else {
                        return String.format(Locale.US, GOTextManager.from(getContext()).getString(51702), distanceInMeter);
                    }
                }
            }

            // In title order the base class supplies the subtitle.
            return super.getCellSubtitle2(item);
        }
    }
}
