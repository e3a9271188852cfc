/*
 * Shows one venue, read from the SQLite database by id, with its shows, tags, links and, when
 * enabled, a rating control. onCreate reads the id and a hide-locate flag from the arguments and
 * loads the venue. onCreateView inflates the data-bound layout, sets up the adapters through
 * bindViews, then pushes the venue, its show list and the locate-button flag into the binding. The
 * listener fields send link, show and map actions back through this fragment. showsAdapter is kept
 * as a field so a favorite change can refresh a single row.
 */
package com.allevan.android.goevent.modules.base.schedule.venue

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.allevan.android.goevent.R
import com.allevan.android.goevent.databinding.VenueDetailsViewBinding
import com.allevan.android.goevent.gcframework.sqlite.GCCursor
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.rate.GORatingManager
import com.allevan.android.goevent.goframework.manager.rate.model.Rating
import com.allevan.android.goevent.goframework.model.Link
import com.allevan.android.goevent.goframework.model.Show
import com.allevan.android.goevent.goframework.model.Venue
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.tag.filtered.ListFilteredTagFormatter
import com.allevan.android.goevent.goframework.util.GOUrlHelper
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.widget.detail.item.GORateItem
import com.allevan.android.goevent.goframework.widget.detail.itemview.GORateItemView
import com.allevan.android.goevent.modules.base.adapters.BaseListAdapter
import com.allevan.android.goevent.modules.base.adapters.LinksAdapter
import com.allevan.android.goevent.modules.base.adapters.ShowsAdapter
import com.allevan.android.goevent.modules.base.adapters.TagsAdapter
import com.allevan.android.goevent.modules.base.schedule.listener.LinkClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.ShowClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.VenueClickListener

import java.util.ArrayList
import java.util.Locale

/**
 * Fragment displaying details about a Venue, including its shows.
 */
class VenueDetailFragment : GOFragment() {

    private val TAG = "VenueDetailFragment"

    /**
     * Used as the id when the arguments carry none; it is passed unchanged into both queries and
     * the metrics path.
     */
    private val invalidId = -1
    /**
     * The venue query also selects this value as TagType; here it only feeds
     * GOUtils.getNameForType for the metrics path.
     */
    private val objectType = 4

    /**
     * Stays null when there is no activity at onCreate or no row matches venueId; the binding
     * model is then null and the description view is hidden.
     */
    private var venue: Venue? = null
    private var venueId: Int = 0
    private var hideLocateOnMap = false

    /**
     * Null until bindViews runs; the show listener reaches the adapter through this field to
     * refresh a favorite row.
     */
    private var showsAdapter: ShowsAdapter? = null

    /**
     * Locale.US keeps the id in ASCII digits; venueId 12 gives "/schedule/detail/<name for type
     * 4>/12".
     */
    override fun getMetricsViewName(): String = String.format(Locale.US, "/schedule/detail/%s/%s", GOUtils.getNameForType(objectType), venueId)

    /**
     * Links open through GOUrlHelper, with this fragment passed as the host.
     */
    private val linkClickListener = object : LinkClickListener {
        override fun openLink(context: Context, link: Link) {
            GOUrlHelper().openUrl(context, this@VenueDetailFragment, link.url)
        }
    }

    /**
     * Given to ShowsAdapter so that starting activities and fragments from a show row goes through
     * this fragment.
     */
    private val showClickListener = object : ShowClickListener {
        override fun startActivity(intent: Intent) {
            this@VenueDetailFragment.startActivity(intent)
        }

        // The position is forwarded as is, null included, and does nothing before bindViews has
        // created the adapter.
        override fun notifyItemChanged(position: Int?) {
            showsAdapter?.notifyItemFavoriteChanged(position)
        }

        override fun startFragment(fragmentClass: Class<out GOFragment>, args: Bundle) {
            startFragment(this@VenueDetailFragment, fragmentClass, args)
        }
    }

    private val venueClickListener = object : VenueClickListener {
        // A null intent means no locate intent could be built; it is only logged, so the tap has
        // no visible effect.
        override fun startMapFragment(intent: Intent?) {
            if(intent != null) {
                startActivity(intent)
            } else {
                Log.w(TAG, "Cannot locate venue: invalid coordinates or empty mapId.")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val arguments = arguments

        // A missing arguments bundle and a missing key both fall back to invalidId.
        venueId = arguments?.getInt("com.allevan.android.goevent.extra.GOEVENT_ID", invalidId) ?: invalidId

        val activity = this.activity
        // Loading needs a context for the database, so without an activity venue stays null.
        if (activity != null) {
            venue = loadVenue(activity, venueId)
        }

        hideLocateOnMap = arguments?.getBoolean("com.allevan.android.goevent.extra.HIDE_LOCATE_ON_MAP", false) ?: false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment framework adds the returned root itself.
        val binding = DataBindingUtil.inflate<VenueDetailsViewBinding>(inflater, R.layout.venue_details_view, container, false)
        // Adapters are attached before the model and show list are set below.
        bindViews(binding)
        binding.model = venue
        binding.listener = venueClickListener

        activity?.let {
            binding.showList = loadShows(it, venueId)
            // The button shows only when the arguments did not hide it and getLocateIntent can
            // build an intent for this venue.
            binding.showLocateButton = !hideLocateOnMap && VenueClickListener.getLocateIntent(it, venue) != null
        }

        binding.model?.description?.let {
            // Before Android N only the one-argument fromHtml exists; from N on, legacy mode is
            // asked for explicitly.
            val spanned = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                Html.fromHtml(it)
            else
                Html.fromHtml(it, Html.FROM_HTML_MODE_LEGACY)
            // Here it is the fragment, so its context is used to turn the HTML links into spans
            // that GOUrlHelper controls.
            binding.descriptionTextView.text = this.let {
                GOUrlHelper().transformedHtmlLinksToControllable(it.context, spanned)
            }
        } ?: run {
            // Runs when either the venue or its description is null, removing the text view from
            // the layout.
            binding.descriptionTextView.visibility = View.GONE
        }

        // A rateable venue can be rated below its shows (once ratings are enabled).
        if (venue?.isRateable == true && GOConfigManager.from(context).getBoolean("object_rating_enabled")) {
            // The fourth GORateItem argument is true only when the stored rating differs from
            // Rating.NO_RATING_DEFAULT_VALUE, meaning the user has rated before.
            val userRating = GORatingManager.from(context).getUserRating(GOUtils.BaseType.VENUE, venueId)
            val rateView = GORateItemView(context)
            // The cast assumes the shows recycler sits inside a ViewGroup; addView puts the rate
            // view last among that parent's children.
            rateView.setObject(GORateItem(GOUtils.BaseType.VENUE, venueId, userRating, userRating != Rating.NO_RATING_DEFAULT_VALUE))
            (binding.showsRecycler.parent as ViewGroup).addView(rateView)
        }

        return binding.root
    }

    private fun bindViews(binding: VenueDetailsViewBinding) {
        binding.tagsRecycler.setupRecycler(TagsAdapter())

        // Kept in the field before it is attached, so showClickListener can reach it.
        showsAdapter = ShowsAdapter(layoutId = R.layout.details_venue_show_item, listener = showClickListener)
        binding.showsRecycler.setupRecycler(showsAdapter)

        binding.linksRecycler.setupRecycler(LinksAdapter(listener = linkClickListener))
    }

    /**
     * A null adapter leaves any existing adapter in place. Fixed size is off and nested scrolling
     * is disabled, so the list sizes to its content instead of scrolling on its own.
     */
    private fun RecyclerView.setupRecycler(adapter: BaseListAdapter<*>?) {
        if (adapter != null) {
            this.adapter = adapter
        }
        layoutManager = LinearLayoutManager(this@VenueDetailFragment.context, LinearLayoutManager.VERTICAL, false)
        setHasFixedSize(false)
        isNestedScrollingEnabled = false
    }

    private fun loadVenue(context: Context, venueId: Int): Venue? {
        // Selects one venue row by id. Title and subtitle appear twice under different aliases,
        // and TagType is the constant 4. The numbered comments give column positions, so
        // reordering the list shifts them.
        val query = String.format(Locale.US,
        "SELECT " +
                /*  0 */ "Venues._id             AS Id, " +
                /*  1 */ "Venues.title            AS Title, " +
                /*  2 */ "Venues.subtitle        AS Subtitle, " +
                /*  3 */ "Venues.photo_credit    AS PhotoCredit, " +
                /*  4 */ "Venues.photo_credit2    AS PhotoCredit2, " +
                /*  5 */ "Venues.photo_suffix   AS PhotoSuffix, " +
                /*  6 */ "Venues.photo_suffix2  AS PhotoSuffix2, " +
                /*  7 */ "Venues.gps_latitude    AS Latitude, " +
                /*  8 */ "Venues.gps_longitude   AS Longitude, " +
                /*  9 */ "Venues.title            AS VenueTitle, " +
                /* 10 */ "Venues.subtitle        AS VenueSubtitle, " +
                /* 11 */ "Venues.description        AS Description, " +
                /* 12 */ "Venues.link1            AS Link1, " +
                /* 13 */ "Venues.link2            AS Link2, " +
                /* 14 */ "Venues.link3            AS Link3, " +
                /* 15 */ "Venues.link4            AS Link4, " +
                /* 16 */ "Venues.link5            AS Link5, " +
                /* 17 */ "Venues.link6            AS Link6, " +
                /* 18 */ "Venues.generic1       AS Generic1, " +
                /* 19 */ "Venues.generic2       AS Generic2, " +
                /* 20 */ "Venues.generic3       AS Generic3, " +
                /* 21 */ "Venues.generic4       AS Generic4, " +
                /* 22 */ "Venues.generic5       AS Generic5, " +
                /* 23 */ "Venues.generic6       AS Generic6, " +
                /* 24 */ "Venues.tags         AS Tags, " +
                /* 25 */ "Venues.pin_image     AS PinImage, " +
                /* 26 */ "Venues.pin_color     AS PinColor, " +
                /* 27 */ "Venues.is_rateable   AS Rateable, " +
                /* 28 */ "4                   AS TagType " +
                "FROM Venues " +
                "WHERE Venues._id = %1\$d",
                venueId)
        val cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).database, query)
        var venue: Venue? = null
        if (cursor != null) {
            // Only the first row is used; with no row venue stays null. The cursor is closed
            // whether or not a row was found.
            if (cursor.moveToFirst()) {
                venue = Venue(cursor, context)
            }
            cursor.close()
        }
        return venue
    }

    private fun loadShows(context: Context, venueId: Int): List<Show> {
        val shows = ArrayList<Show>()
        // The filter goes to sqliteRequestsFormat together with the query, which carries the
        // ##TAG_FILTER## marker.
        val filter = ListFilteredTagFormatter(context, null, null, null, 1, 51301, false)
        // Joins the venue to its ShowsExtended rows. NbObjects counts every Shows row for the
        // venue. TitleOrder lowercases the title and drops a leading "the ": "The Band" becomes
        // "band" because SUBSTR is 1-based and starts after four characters. %% becomes % after
        // String.format. Rows sort by dates and times, then by TitleOrder in localized order.
        val query = GCSQLiteUtils.sqliteRequestsFormat(String.format(Locale.US,
        "SELECT " +
                "ShowsExtended.object_type                       AS ObjectType, " +
                "ShowsExtended.object_id                         AS ObjectId, " +
                "ShowsExtended.object_title                             AS Title, " +
                "ShowsExtended.object_subtitle                          AS Subtitle, " +
                "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                "Venues.title                            AS VenueTitle, " +
                "Venues.subtitle                         AS VenueSubtitle, " +
                "Venues.gps_latitude                     AS Latitude, " +
                "Venues.gps_longitude                    AS Longitude, " +
                "Venues.pin_image                        AS PinImage, " +
                "Venues.pin_color                        AS PinColor, " +
                "Venues.is_rateable                      AS Rateable, " +
                "ShowsExtended._id                               AS Id, " +
                "ShowsExtended.ref_date                          AS ShowDateStart, " +
                "ShowsExtended.time_start                        AS ShowTimeStart, " +
                "ShowsExtended.date_end                          AS ShowDateEnd, " +
                "ShowsExtended.time_end                          AS ShowTimeEnd, " +
                "ShowsExtended.tags                              AS Tags, " +
                "1                                               AS TagType, " +
                "(SELECT COUNT(Shows._id) FROM Shows WHERE Venues._id = Shows.venue_id) AS NbObjects, " +
                "CASE WHEN LOWER(ShowsExtended.object_title) LIKE 'the %%' THEN SUBSTR(LOWER(ShowsExtended.object_title), 5) ELSE LOWER(ShowsExtended.object_title) END AS TitleOrder " +
                "FROM Venues, ShowsExtended " +
                "WHERE Venues._id = %1\$d AND ShowsExtended.venue_id = Venues._id ##TAG_FILTER## " +
                "ORDER BY ShowsExtended.ref_date, ShowsExtended.date_start, ShowsExtended.time_start, ShowsExtended.time_end, TitleOrder COLLATE LOCALIZED ASC",
                venueId), filter, null)

        val cursor = GCSQLiteUtils.rawQuery(GOSQLiteProvider.getInstance(context).database, query)
        if (cursor != null) {
            // A row is kept only when ObjectId is positive and ShowDateStart reads as a date. A
            // null cursor gives an empty list.
            while (cursor.moveToNext()) {
                val showId = GCCursor.getInt(cursor, "ObjectId")
                val date = GCCursor.getDate(cursor, "ShowDateStart")

                if (showId > 0 && date != null) {
                    shows.add(Show(cursor, showId, context))
                }
            }
            cursor.close()
        }
        return shows
    }
}
