/*
 * Shows the schedule of one venue as a list and offers a button that opens that venue on a map.
 * onCreate reads the venue id and flags from the arguments, registers for favorite changes and
 * builds a VenueScheduleListProvider with a fixed sort order. Once the tag formatter is ready, the
 * provider runs and hands its rows to onDataLoaded. That method builds the locate intent, may add
 * a rating footer, and passes the rows to updateItems, which either creates an adapter or refills
 * the existing one. Filter and sort changes null the adapter and rerun the provider, and onDestroy
 * removes both listener registrations.
 */
package com.allevan.android.goevent.modules.base.schedule.venue

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.derivation.DetailViewConfiguration
import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.gcframework.widget.GCToolbar
import com.allevan.android.goevent.goframework.GOScheduleListFragment
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.map.GOMapManager
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager
import com.allevan.android.goevent.goframework.manager.rate.model.Rating
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap
import com.allevan.android.goevent.goframework.provider.DataProvider
import com.allevan.android.goevent.goframework.tag.AbstractScheduleTagFormatter
import com.allevan.android.goevent.goframework.tag.ListTagFormatter
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter
import com.allevan.android.goevent.goframework.tag.restricted.ListRestrictedTagFormatter
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.widget.detail.item.GORateItem
import com.allevan.android.goevent.goframework.widget.detail.itemview.GORateItemView
import com.allevan.android.goevent.goframework.widget.sort.GOSortOrderView
import com.allevan.android.goevent.modules.googlemap.GOMarker
import com.allevan.android.goevent.modules.googlemap.GoogleMapFragment
import java.util.ArrayList
import java.util.Locale

class VenueScheduleListFragment : GOScheduleListFragment(), AdapterView.OnItemClickListener, GCToolbar.OnToolbarItemSelectedListener, GOFavoriteManager.FavoriteListener, DataProvider.DataProviderListener {

    /**
     * Set only in onDataLoaded, when map data is found and hiding is not requested; no later load
     * in this class sets it back to null.
     */
    private var locateIntent: Intent? = null
    /**
     * Stays 0 when there are no arguments, and becomes -1 when the arguments lack EXTRA_VENUE_ID.
     */
    private var venueId: Int = 0

    private var toolbar: GCToolbar? = null

    /**
     * Used to post a VenueScheduleNotifier when a favorite changes, so the refresh runs on a later
     * message loop cycle.
     */
    private val refreshHandler = Handler()
    /**
     * Handed to each VenueScheduleArrayAdapter this fragment creates.
     */
    private val adapterHandler = Handler()

    private var hideLocateOnMap: Boolean? = false

    /*
     * Overridden methods
     */

    override fun getMetricsViewName(): String {
        // With a venue id of 12 the name is "/schedule/venue/12"; if the arguments exist but lack
        // the id, it becomes "/schedule/venue/-1".
        return if (arguments == null)
            "NO_ANALYTICS"
        else
            String.format(Locale.US, "/schedule/venue/%s", arguments?.getInt(EXTRA_VENUE_ID, -1))
    }

    /**
     * Returning null offers no sort choices, so the order set in onCreate stays in use.
     */
    override fun getSortOrders(context: Context): Array<GOSortOrderView.GOSortOrderItem>? = null

    /**
     * Restricted tag IDs win over everything else; an exclude list gives a filtered formatter with
     * both filter and exclude arrays; otherwise only the filter array is passed, and it is null
     * when there are no arguments.
     */
    override fun createListTagFormatterInstance(context: Context, listener: AbstractScheduleTagFormatter.OnTagFormatterListener): AbstractScheduleTagFormatter {
        val b = arguments
        return if (b != null && b.containsKey("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"))
            ListRestrictedTagFormatter(
                    context,
                    listener,
                    b.getIntArray("com.allevan.android.goevent.goframework.args.RESTRICTED_TAG_IDS"),
                    1,
                    51301
            )
        else if (b != null && b.containsKey("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"))
            ListFilteredTagFormatter(
                    context,
                    listener,
                    b.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
                    b.getIntArray("com.allevan.android.goevent.goframework.args.EXCLUDE_TAG_IDS"),
                    1,
                    51301
            )
        else
            ListFilteredTagFormatter(
                    context,
                    listener,
                    b?.getIntArray("com.allevan.android.goevent.goframework.args.FILTER_TAG_IDS"),
                    1,
                    51301
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Paired with removeFavoriteListener in onDestroy, so the manager keeps no reference to a
        // destroyed fragment.
        context?.let { GOFavoriteManager.from(it).addFavoriteListener(this) }

        val args = arguments
        if (args != null) {
            venueId = args.getInt(EXTRA_VENUE_ID, -1)
            hideLocateOnMap = args.getBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", false)
        }

        provider = VenueScheduleListProvider(activity, this, venueId)

        // Rows are ordered by sort_order, then start date, then start time, with day headers and
        // an hour-based index.
        provider.setSortOrder(
                GOSortOrderView.GOSortOrderItem(
                        50900,
                        50908,
                        "ShowsExtended.sort_order, ShowsExtended.date_start, ShowsExtended.time_start,",
                        DayHeaderCheckerProvider.INSTANCE,
                        HourSmartIndexFactory.INSTANCE
                )
        )
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        // Built after super.onCreateView because it must be injected into the view returned there.
        toolbar = GCToolbar(activity, this)
        toolbar?.inject(v)

        return v
    }

    public override fun onDestroy() {
        super.onDestroy()
        context?.let { GOFavoriteManager.from(it).removeFavoriteListener(this) }
        // The provider's listener is removed before the provider is dropped, so a load still in
        // progress cannot call back into this fragment.
        provider.removeListener(this)
        provider = null
    }

    override fun onSelectTagFilter() {
        // Clearing the adapter makes the next updateItems build a new adapter instead of refilling
        // the old one.
        mAdapter = null
        provider.run()
    }

    override fun onSelectSortOrder(sortOrder: GOSortOrderView.GOSortOrderItem) {
        mAdapter = null
        provider.setSortOrder(sortOrder)
        provider.run()
    }

    override fun createToolbarOptions(toolbar: GCToolbar) {
        val textManager = GOTextManager.from(context)

        // This locate item is shown or hidden in onDataLoaded, depending on whether a map intent
        // could be built.
        toolbar.addItem(
                "gd_action_bar_locate",
                R.id.action_bar_locate,
                textManager.getString(100600)
        )
    }

    override fun tagFormatterInitialized(formatter: ListTagFormatter, view: View) {
        super.tagFormatterInitialized(formatter, view)
        initViews(view, formatter as AbstractScheduleTagFormatter, mAdapter, false)

        // Run provider if there is any data
        val b = arguments
        // The provider runs only when the caller set EXTRA_HAS_DATA and the fragment is attached;
        // otherwise the toolbar is removed and the list is shown empty.
        if (b != null && b.getBoolean(EXTRA_HAS_DATA) && activity != null) {
            provider.run()
        } else {
            toolbar?.uninjectFrom(this.view as ViewGroup?)
            setItems(this.view, null, null, true)
        }
    }

    /*
     * Toolbar
     */

    override fun onToolbarItemSelected(item: View, id: Int) {
        when (id) {
            R.id.action_bar_locate -> {
                // Stays null when the last load found neither a venue map nor usable coordinates,
                // and in that case the button is also hidden.
                if (locateIntent != null) {
                    startActivity(locateIntent)
                }
            }
        }
    }

    /*
     * UI
     */

    override fun onItemClick(parent: AdapterView<*>, v: View, position: Int, id: Long) {
        // Only enabled rows open a detail; the row's ObjectType picks the detail fragment class,
        // and both the id and the type are passed to it.
        if (mAdapter?.isEnabled(position) == true) {
            val item = mAdapter?.getItem(position)
            if (item != null) {
                val map = item as GODatabaseHashMap
                val type = map.getInt("ObjectType")
                val args = Bundle()
                args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", map.getInt("ObjectId"))
                args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", type)
                startFragment(this, DetailViewConfiguration.getDetailClassForType(type), args)
            }
        }
    }

    private fun updateItems(items: ArrayList<GOUtils.BaseType>?) {
        // First load, or first load after a filter or sort change: an adapter is created only when
        // a context and items exist, so null items leave the adapter null and the list empty.
        if (mAdapter == null) {
            mAdapter = if (context != null && items != null)
                VenueScheduleArrayAdapter(context!!, items, adapterHandler)
            else
                null

            // Set new data.
            setItems(view, items, mAdapter, null)
        } else {
            // Clearing first keeps earlier rows from staying in the list; null items leave it
            // empty after the clear.
            if (mAdapter is VenueScheduleArrayAdapter) (mAdapter as VenueScheduleArrayAdapter).clear()
            if (items != null) {
                if (mAdapter is VenueScheduleArrayAdapter) (mAdapter as VenueScheduleArrayAdapter).addAll(items)
            }

            mAdapter?.notifyDataSetChanged()

            // Set new data.
            setItems(view, items, null)
        }
    }

    /*
     * DataProviderListener Methods
     */

    override fun onDataLoaded(data: ArrayList<GOUtils.BaseType>?) {
        // Null or empty data skips the map and rating setup, so the locate button's visibility is
        // left as it was.
        if (data == null || data.size <= 0) {
            updateItems(data)
            return
        }

        var mapItem: GODatabaseHashMap? = null
        var mapId = -1
        var focusedVenueId = -1
        val dataSetArgs = Bundle()

        // Try to get a map with this venue
        val map = GOMapManager.from(context).getMapForVenueId(venueId)
        if (map == null) {
            // No map for this venue. Find the venue's information from the list data
            var index = 0
            // Reading data[0] before the first check is fine because size was checked above; the
            // loop stops at the first GODatabaseHashMap row.
            do {
                val item = data[index]
                if (item is GODatabaseHashMap)
                    mapItem = item
                index++
            } while (mapItem == null && index < data.size)

            if (mapItem != null) {
                val lat = mapItem.getDouble("Latitude")
                val lng = mapItem.getDouble("Longitude")
                // A zero in either coordinate counts as missing: latitude 48.1 with longitude 0.0
                // gives no venue infos, so dataSetArgs stays empty and no intent is built.
                if (lat != 0.0 && lng != 0.0) {
                    val venueInfos = GOMarker.VenueInfos(
                            lat,
                            lng,
                            venueId,
                            mapItem.getString("VenueTitle"),
                            mapItem.getString("VenueSubtitle"),
                            mapItem.getString("PhotoSuffix"),
                            mapItem.getString("PinImage"),
                            mapItem.getString("PinColor"),
                            mapItem.getInt("Rateable") == 1
                    )

                    dataSetArgs.putSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS", venueInfos)
                }
            }
        } else {
            // There is a map for this venue, format the result to be accepted
            mapId = map.id
            focusedVenueId = venueId
            dataSetArgs.putInt("com.allevan.android.goevent.fragment.ARGS_MAP_ID", mapId)
            dataSetArgs.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", focusedVenueId)
        }

        // dataSetArgs is empty when neither a map nor usable coordinates were found.
        if (hideLocateOnMap == false && dataSetArgs.size() > 0) {
            locateIntent = FeatureHelper.createModalFragmentActivity(context, GoogleMapFragment::class.java, dataSetArgs)
        }

        // The item lookup goes through the toolbar, which is null if onCreateView has not run yet.
        toolbar?.findViewById<View>(R.id.action_bar_locate)?.visibility = if (locateIntent == null) View.GONE else View.VISIBLE
        toolbar?.updateVisibility()

        addRateView(data)
        updateItems(data)
    }

    /**
     * A rateable venue can be rated below its shows (once ratings are enabled).
     */
    private fun addRateView(data: ArrayList<GOUtils.BaseType>) {
        // Uses the first GODatabaseHashMap row. The footer is added only for a rateable venue with
        // ratings enabled, and the footerViewsCount check keeps reloads from adding a second
        // footer.
        val venue = data.firstOrNull { it is GODatabaseHashMap } as GODatabaseHashMap?
        if (venue?.getInt("Rateable") == 1 && GOConfigManager.from(context).getBoolean("object_rating_enabled") && mListView.footerViewsCount == 0) {
            val userRating = GORatingManager.from(context).getUserRating(GOUtils.BaseType.VENUE, venueId)
            val rateView = GORateItemView(context)
            // The item is marked as rated when the user's rating differs from the no-rating
            // default.
            rateView.setObject(GORateItem(GOUtils.BaseType.VENUE, venueId, userRating, userRating != Rating.NO_RATING_DEFAULT_VALUE))
            mListView.addFooterView(rateView, null, false)
        }
    }

    override fun onDataLoadedWithError() {
        // A failed load is shown the same way as an empty result.
        updateItems(null)
    }

    /**
     * Argument keys that callers put in this fragment's Bundle.
     */
    companion object {
        val EXTRA_VENUE_ID = "com.allevan.android.goevent.extra.VENUE_ID"
        val EXTRA_HAS_DATA = "com.allevan.android.goevent.extra.HAS_DATA"
    }

    /*
     * GOFavoriteManager.FavoriteListener methods
     */

    override fun onFavoriteChanged(added: Boolean) {
        // Handled on the next message loop cycle.
        refreshHandler.post(VenueScheduleNotifier(this))
    }
}
