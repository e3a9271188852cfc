/*
 * Shows the event list with search, sort and tag filtering, favorites and ads. onCreate registers
 * for favorite changes and builds an EventsListDataProvider with the fragment as listener. Each
 * load result or error goes through updateItems, which either builds a new adapter or refills the
 * current one. Choosing a sort order or tag filter sets mAdapter to null and reruns the provider,
 * so the next result builds a fresh adapter. Favorite changes post a FragmentRefreshRunnable,
 * which redraws the existing rows.
 */
package com.allevan.android.goevent.modules.base.schedule.event;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.allevan.android.goevent.derivation.Config_Android;
import com.allevan.android.goevent.derivation.Constants;
import com.allevan.android.goevent.derivation.DetailViewConfiguration;
import com.allevan.android.goevent.goframework.GOScheduleListFragment;
import com.allevan.android.goevent.goframework.manager.GOConfigManager;
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager;
import com.allevan.android.goevent.goframework.manager.GOTextManager;
import com.allevan.android.goevent.goframework.manager.PartnerManager;
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap;
import com.allevan.android.goevent.goframework.provider.DataProvider;
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter;
import com.allevan.android.goevent.goframework.tag.ListTagFormatter;
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter;
import com.allevan.android.goevent.goframework.tag.restricted.ListRestrictedTagFormatter;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.widget.GOListViewCell;
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavorite;
import com.allevan.android.goevent.goframework.widget.adapter.GOAdSimpleArrayAdapter;
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView;
import com.allevan.android.goevent.modules.ads.Ad;

import java.util.ArrayList;
import java.util.Locale;

public class EventsListFragment extends GOScheduleListFragment implements
        AdapterView.OnItemClickListener, GOFavoriteManager.FavoriteListener, DataProvider.DataProviderListener {

    /**
     * Sorts by the TitleOrder and Subtitle aliases from the provider query. Its
     * TitleOrderHeaderCheckerProvider groups rows under letter headers taken from TitleOrder.
     */
    private static final  GOSortOrderView.GOSortOrderItem titleSortOrder = new GOSortOrderView.GOSortOrderItem(
            50903,
            50911,
            "TitleOrder COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC",
            new TitleOrderHeaderCheckerProvider());
    /**
     * In SQLite, "SortOrder IS NULL" gives 0 or 1, so rows that have a sort order come first. For
     * example, values 3, null and 1 come out as 1, 3, null.
     */
    private static final GOSortOrderView.GOSortOrderItem manualSortOrder = new GOSortOrderView.GOSortOrderItem(
            50904,
            50912,
            "SortOrder IS NULL ASC, SortOrder ASC");

    private GOFavoriteManager favoriteManager;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * posted refreshes run on that thread.
     */
    private Handler favoriteHandler = new Handler();

    /**
     * This handler is passed to every EventsListAdapter built in updateItems.
     */
    private Handler adapterHandler = new Handler();

    /**
     * Checks the arguments in a fixed order: restricted tag ids win over exclude ids, which win
     * over plain filter ids. With no arguments, the filter ids are null. The exclude branch also
     * reads the filter ids, and Bundle.getIntArray returns null when that key is absent.
     */
    @Override
    protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener) {
        AbstractScheduleTagFormatter tagFormatter = null;
        Bundle args = getArguments();
        if(args != null && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS")){
            tagFormatter = new ListRestrictedTagFormatter(context, listener, args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"), 0, 51301);
        }
        else if(args != null && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS")){
            tagFormatter = new ListFilteredTagFormatter(context, listener, args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"), args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"), 0, 51301);
        }
        else{
            tagFormatter = new ListFilteredTagFormatter(context, listener, (args != null) ? args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null, 0, 51301);
        }

        return tagFormatter;
    }

    @Override
    public boolean getAdIsActivated() {
        // Boolean.valueOf(String) is true only for "true" in any letter case, so ads are on only
        // when both texts say so; a null or other text gives false.
        return Boolean.valueOf(GOTextManager.from(getContext()).getString(501400)) &&
                Boolean.valueOf(GOTextManager.from(getContext()).getString(501403));
    }

    @Override
    public int getAdRow() {
        String adRow = GOTextManager.from(getContext()).getString(501502);
        // A null or empty setting gives row 0. Text that is not a number makes parseInt throw
        // NumberFormatException.
        return adRow != null && !adRow.isEmpty() ? Integer.parseInt(adRow) : 0;
    }

    @NonNull
    @Override
    public String getAdUnit() {
        return GOTextManager.from(getContext()).getString(501512);
    }

    @Override
    public String getMetricsViewName() {
        // This always gives "/schedule/events". Locale.US keeps the result the same on every
        // device locale.
        return String.format(Locale.US, "/schedule/%s", "events");
    }

    @Override
    protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
        GOSortOrderView.GOSortOrderItem[] sortOrders = null;
        // Title order is always offered first. The config flag only decides whether the manual
        // order is added.
        if(GOConfigManager.from(context).getBoolean("schedule_event_with_sort_orders")) {
            sortOrders = new GOSortOrderView.GOSortOrderItem[] {
                    titleSortOrder,
                    manualSortOrder
            };
        }
        else {
            sortOrders = new GOSortOrderView.GOSortOrderItem[] {
                    titleSortOrder
            };
        }

        return sortOrders;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This registration is paired with the removal in onDestroy.
        getFavoriteManager().addFavoriteListener(this);

        setEmptyViewText(GOTextManager.from(getContext()).getString(50713));

        // The provider must exist before onSelectSortOrder or onSelectTagFilter runs, since both
        // call it without a null check.
        provider = new EventsListDataProvider(getActivity(), this);
    }

    @Override
    public void onDataLoaded(ArrayList<GOUtils.BaseType> data) {
        updateItems(data);
    }

    @Override
    public void onDataLoadedWithError() {
        // A failed load passes null, which leaves the list empty.
        updateItems(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The fragment is unregistered from both the favorite manager and the provider before the
        // provider reference is dropped.
        getFavoriteManager().removeFavoriteListener(this);

        provider.removeListener(this);
        provider = null;
    }

    @Override
    public void onFavoriteChanged(boolean successful) {
        // The successful flag is not read, so the list redraws whether the change worked or not.
        // Posting defers the redraw to the handler's thread.
        favoriteHandler.post(new FragmentRefreshRunnable(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(mAdapter != null) {
            // The first row is the search header
            if(position == 0) {
                onSearchRequested();
            }
            else {
                // Adapter positions are one behind list positions because of the header row. For
                // example, tapping list position 3 opens adapter item 2.
                GODatabaseHashMap item = (GODatabaseHashMap)mAdapter.getItem(position - 1);
                Bundle bundle = new Bundle();
                bundle.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", item.getInt("Id"));
                // Type 0 matches the query's ObjectType and getDefaultObjectType.
                bundle.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 0);

                startFragment(this, DetailViewConfiguration.getDetailClassForType(0), bundle);
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        Bundle bundle = new Bundle();

        bundle.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1281);
        // The arguments mean no initial query, no preselected text, the bundle as app search data,
        // and a local rather than global search. Returning true reports the request as handled.
        getActivity().startSearch(null, false, bundle, false);
        return true;
    }

    @Override
    public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem sortOrder) {
        super.onSelectSortOrder(sortOrder);

        // Dropping the adapter makes updateItems build a new one and pass it to setItems when the
        // reordered data arrives. The sort order is set before run so the query uses it.
        mAdapter = null;
        provider.setSortOrder(sortOrder);
        provider.run();
    }

    @Override
    public void onSelectTagFilter() {
        // As with sorting, the adapter is dropped so the filtered result gets a new adapter.
        mAdapter = null;
        provider.run();
    }

    @Override
    protected void tagFormatterInitialized(ListTagFormatter tagFormatter, View rootView) {
        super.tagFormatterInitialized(tagFormatter, rootView);
        // mAdapter is still null here if no data has loaded yet.
        initViews(rootView, (AbstractScheduleTagFormatter)tagFormatter, mAdapter, true);
    }

    /**
     * The manager is looked up lazily and cached for the lifetime of the fragment.
     */
    private GOFavoriteManager getFavoriteManager() {
        if(favoriteManager == null){
            favoriteManager = GOFavoriteManager.from(getContext());
        }
        return favoriteManager;
    }

    /**
     * On the first load, or after a reset, this builds an adapter and uses the four-argument
     * setItems. Otherwise it clears and refills the existing adapter, notifies it, and calls the
     * three-argument setItems without an adapter. When data is null, the refilled adapter stays
     * empty.
     */
    private void updateItems(ArrayList<GOUtils.BaseType> data) {
        if(mAdapter == null) {
            mAdapter = new EventsListAdapter(getActivity(), data, adapterHandler);
            setItems(getView(), data, mAdapter, null);
        }
        else {
            ((GOAdSimpleArrayAdapter)mAdapter).clear();

            if(data != null) {
                ((GOAdSimpleArrayAdapter)mAdapter).addAll(data);
            }
            mAdapter.notifyDataSetChanged();

            setItems(getView(), data, null);
        }
    }

    /**
     * Adds favorite and ad binding on top of the base ad-aware array adapter, for the Events
     * placement.
     */
    private class EventsListAdapter extends GOAdSimpleArrayAdapter {

        public EventsListAdapter(Context context, ArrayList<GOUtils.BaseType> data, Handler handler) {
            super(context, data, handler);
        }

        @Override
        public Ad.AdDisplayPlace adDisplayPlace() {
            return Ad.AdDisplayPlace.Events;
        }

        @Override
        public void bindView(Context context, View view, int position, int row) {
            super.bindView(context, view, position, row);

            // Only favorite cells get the title and id, tagged with object type 0. Plain cells,
            // created outside ArtistEvent mode, skip this step.
            if(view instanceof GOListViewCellFavorite) {
                Object item = getItem(position);
                if(item instanceof GODatabaseHashMap) {
                    GODatabaseHashMap categoryItem = (GODatabaseHashMap)item;
                    ((GOListViewCellFavorite)view).setObjectInfo(categoryItem.getString("Title"), categoryItem.getInt("Id"), 0);
                }
            }

            // Ad views are bound into list cells only when PartnerManager.isLnePartner() returns
            // true.
            if(PartnerManager.getInstance().isLnePartner())
                EventsListFragment.this.bindAdView(view, position);
        }

        @Override
        protected GOListViewCell instanciateView(Context context, int viewType) {
            // Favorite cells are created only in ArtistEvent favorite mode. Every other mode uses
            // the base cell type.
            if(Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.ArtistEvent) {
                return super.instanciateView(context, viewType);
            }

            return new GOListViewCellFavorite(context);
        }
    }
}
