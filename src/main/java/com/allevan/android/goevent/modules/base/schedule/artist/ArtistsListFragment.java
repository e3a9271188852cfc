/*
 * Shows the schedule's artist list, with a search header row, sort orders, tag filtering,
 * favorites and optional ads. ArtistsListProvider loads the rows and calls back onDataLoaded or
 * onDataLoadedWithError, and both fill the shared mAdapter. Selecting a sort order or a tag filter
 * drops the adapter and reruns the provider, so the next load builds a fresh adapter. Favorite
 * changes are posted to a handler that redraws the list, and tapping a row opens the detail screen
 * for that artist's id.
 */
package com.allevan.android.goevent.modules.base.schedule.artist;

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

public class ArtistsListFragment extends GOScheduleListFragment implements AdapterView.OnItemClickListener, GOFavoriteManager.FavoriteListener, DataProvider.DataProviderListener {

    /**
     * Sorts by TitleOrder, the lowercase title without a leading "the ", then by subtitle, using
     * localized collation; its header provider groups rows on the same column.
     */
    private static final GOSortOrderView.GOSortOrderItem SORT_ORDER_BY_TITLE = new GOSortOrderView.GOSortOrderItem(50903, 50911,
            "TitleOrder COLLATE LOCALIZED ASC, Subtitle COLLATE LOCALIZED ASC", new TitleHeaderCheckerProvider());

    /**
     * In SQL "SortOrder IS NULL" is 0 for set values and 1 for null, so rows without a sort order
     * come after all ranked rows, which follow ascending SortOrder.
     */
    private static final GOSortOrderView.GOSortOrderItem SORT_ORDER_BY_SORT_ORDER = new GOSortOrderView.GOSortOrderItem(50904, 50912,
            "SortOrder IS NULL ASC, SortOrder ASC");

    private GOFavoriteManager favoriteManager;

    /**
     * Both handlers are created with the fragment, so they post to the looper of the thread that
     * constructed it.
     */
    private Handler favoriteHandler = new Handler();
    private Handler adapterHandler = new Handler();

    @Override
    protected AbstractScheduleTagFormatter createListTagFormatterInstance(Context context, AbstractScheduleTagFormatter.OnTagFormatterListener listener) {
        Bundle args = getArguments();
        AbstractScheduleTagFormatter tagFormatter;

        // Restricted tag ids take priority; an exclude list comes next and is passed together with
        // the filter ids; otherwise only the filter ids are used, or null when there are no
        // arguments.
        if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS")) {
            tagFormatter = new ListRestrictedTagFormatter(context, listener, args.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"), 2, 51301);
        } else if (args != null && args.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS")) {
            tagFormatter = new ListFilteredTagFormatter(context, listener, args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
                    args.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"),2, 51301);
        } else {
            tagFormatter = new ListFilteredTagFormatter(context, listener, args != null ? args.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS") : null, 2, 51301);
        }

        return tagFormatter;
    }

    @Override
    public boolean getAdIsActivated() {
        // Boolean.valueOf is true only for the text "true" in any letter case and false for null,
        // so ads need both configured texts to read true.
        return (Boolean.valueOf(GOTextManager.from(getContext()).getString(501400)) && Boolean.valueOf(GOTextManager.from(getContext()).getString(501404)));
    }

    @Override
    public int getAdRow() {
        String row = GOTextManager.from(getContext()).getString(501503);
        // A null or empty configured value gives row 0.
        return (row != null && !row.isEmpty() ? Integer.parseInt(row) : 0);
    }

    @Override
    @NonNull
    public String getAdUnit() {
        return GOTextManager.from(getContext()).getString(501513);
    }

    @Override
    public String getMetricsViewName() {
        return String.format(Locale.US, "/schedule/%s", "artists");
    }

    @Override
    protected GOSortOrderView.GOSortOrderItem[] getSortOrders(Context context) {
        Boolean withSortOrders = GOConfigManager.from(context).getBoolean("schedule_artist_with_sort_orders");
        Boolean isHeadlinerSortingEnabled = GOConfigManager.from(context).getBoolean("mobileoption_participants_list_headliner_sorting");

        // Sorting by SortOrder is offered only when both config flags are true; otherwise title is
        // the only order.
        if (withSortOrders && isHeadlinerSortingEnabled) {
            return new GOSortOrderView.GOSortOrderItem[] { SORT_ORDER_BY_TITLE, SORT_ORDER_BY_SORT_ORDER };
        } else {
            return new GOSortOrderView.GOSortOrderItem[] { SORT_ORDER_BY_TITLE };
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and removed in onDestroy, so favorite changes reach this fragment only
        // while it exists.
        getFavoriteManager().addFavoriteListener(this);

        setEmptyViewText(GOTextManager.from(getContext()).getString(50711));

        // The fragment is the provider's listener, so loaded rows arrive in onDataLoaded.
        provider = new ArtistsListProvider(getActivity(), this);
    }

    @Override
    public void onDataLoaded(ArrayList<GOUtils.BaseType> result) {
        updateItems(result);
    }

    @Override
    public void onDataLoadedWithError() {
        // On error the list is emptied, because a null list adds nothing to an existing adapter.
        updateItems(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        getFavoriteManager().removeFavoriteListener(this);
        // Unregisters before dropping the provider, so no load result arrives after destruction.
        provider.removeListener(this);
        provider = null;
    }

    @Override
    public void onFavoriteChanged(boolean isFavorite) {
        // The refresh is posted rather than run directly; the runnable checks that the fragment
        // still has an activity and an adapter when it runs.
        favoriteHandler.post(new FavoriteRefreshRunnable(this));
    }

    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        if (mAdapter != null) {
            // Row 0 is the search header, so data rows are shifted by one: tapping position 3
            // opens the item at adapter index 2.
            if (position == 0) {
                onSearchRequested();
            } else {
                //search header is offset
                GODatabaseHashMap item = (GODatabaseHashMap) mAdapter.getItem(position - 1);

                Bundle extras = new Bundle();
                extras.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", item.getInt("Id"));
                // Type 2 matches the ObjectType the provider query returns for every row, and it
                // also picks the detail class below.
                extras.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", 2);

                startFragment(this, DetailViewConfiguration.getDetailClassForType(2), extras);
            }
        }
    }

    @Override
    public boolean onSearchRequested() {
        // create the artist search
        Bundle extras = new Bundle();
        // The search type goes in the extras handed to startSearch; returning true reports that
        // the search was started.
        extras.putInt("com.allevan.android.goevent.extra.SEARCH_TYPE", 1283);
        getActivity().startSearch(null, false, extras, false);
        return true;
    }

    @Override
    public void onSelectSortOrder(GOSortOrderView.GOSortOrderItem item) {
        super.onSelectSortOrder(item);

        // Clearing the adapter makes the next updateItems build a new one and hand it to setItems.
        mAdapter = null;

        provider.setSortOrder(item);
        provider.run();
    }

    @Override
    public void onSelectTagFilter() {
        // Same adapter reset as for a sort order change, then a reload with the current filter.
        mAdapter = null;
        provider.run();
    }

    @Override
    protected void tagFormatterInitialized(ListTagFormatter tagFormatter, View customLayout) {
        super.tagFormatterInitialized(tagFormatter, customLayout);
        initViews(customLayout, (AbstractScheduleTagFormatter) tagFormatter, mAdapter, true);
    }

    /* Private */

    private GOFavoriteManager getFavoriteManager() {
        // Fetched once and reused for both adding and removing the listener.
        if (favoriteManager == null) {
            favoriteManager = GOFavoriteManager.from(getContext());
        }

        return favoriteManager;
    }

    private void updateItems(ArrayList<GOUtils.BaseType> items) {

        // A new adapter is built on the first load or after a reset; later loads clear and refill
        // the existing adapter and notify it, so the list keeps the same adapter.
        if (mAdapter == null) {
            mAdapter = new ArtistsAdapter(getActivity(), items, adapterHandler);
            setItems(getView(), items, mAdapter, null);
        } else {
            ((GOAdSimpleArrayAdapter) mAdapter).clear();
            if (items != null) {
                ((GOAdSimpleArrayAdapter) mAdapter).addAll(items);
            }

            mAdapter.notifyDataSetChanged();

            setItems(getView(), items, null);
        }
    }

    private class ArtistsAdapter extends GOAdSimpleArrayAdapter {

        public ArtistsAdapter(Context context, ArrayList items, Handler handler) {
            super(context, items, handler);
        }

        @Override
        public Ad.AdDisplayPlace adDisplayPlace() {
            return Ad.AdDisplayPlace.Artists;
        }

        @Override
        public void bindView(Context context, View view, int position, int type) {
            super.bindView(context, view, position, type);

            // Only favorite cells receive the artist's title, id and type 2; other cells get only
            // the superclass binding.
            if (view instanceof GOListViewCellFavorite) {
                Object item = getItem(position);

                if (item instanceof GODatabaseHashMap) {
                    GODatabaseHashMap artistDic = (GODatabaseHashMap) item;

                    ((GOListViewCellFavorite) view).setObjectInfo(artistDic.getString("Title"), artistDic.getInt("Id"), 2);
                }
            }

            // Ad views are bound only for the Lne partner.
            if (PartnerManager.getInstance().isLnePartner()) {
                ArtistsListFragment.this.bindAdView(view, position);
            }
        }

        @Override
        protected GOListViewCell instanciateView(Context context, int type) {
            // Favorite cells are used only in the ArtistEvent favorite mode; any other mode gets
            // the superclass cell.
            if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.ArtistEvent) {
                return new GOListViewCellFavorite(context);
            }

            return super.instanciateView(context, type);
        }
    }
}
