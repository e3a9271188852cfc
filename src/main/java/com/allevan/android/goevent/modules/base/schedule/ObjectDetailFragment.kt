/*
 * Shows one event or artist, chosen by the type and id from the fragment arguments. onCreateView
 * reads its row from the Events or Artists table and fills the header image, texts, tags and
 * links. It then reads the item's shows into a list whose rows call back through
 * showClickListener. linkClickListener hands tapped links to the URL helper. onCreate must run
 * before onCreateView, because both queries and the metrics name use the type and id it sets.
 */
package com.allevan.android.goevent.modules.base.schedule

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.allevan.android.goevent.R
import com.allevan.android.goevent.gcframework.sqlite.GCCursor
import com.allevan.android.goevent.goframework.GOFragment
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.manager.GOTagManager
import com.allevan.android.goevent.goframework.model.Link
import com.allevan.android.goevent.goframework.model.Show
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.GOUrlHelper
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.GoLinkHelper
import com.allevan.android.goevent.modules.base.adapters.BaseListAdapter
import com.allevan.android.goevent.modules.base.adapters.LinksAdapter
import com.allevan.android.goevent.modules.base.adapters.ShowsAdapter
import com.allevan.android.goevent.modules.base.adapters.TagsAdapter
import com.allevan.android.goevent.modules.base.schedule.listener.LinkClickListener
import com.allevan.android.goevent.modules.base.schedule.listener.ShowClickListener

import java.util.ArrayList
import java.util.Locale

/**
 * Fragment displaying details about an event (type 0) or an artist (type 2): its image, title,
 * subtitle and description, its tags, its links (streaming services first) and its shows.
 */
class ObjectDetailFragment : GOFragment() {

    /**
     * Defaults that stay in place when the arguments are missing or lack the key; onCreate
     * overwrites both.
     */
    private var objectType = GOUtils.BaseType.ARTIST
    private var objectId = -1

    /**
     * Kept as a field so that showClickListener can redraw a changed row after onCreateView has
     * built the list.
     */
    private var showsAdapter: ShowsAdapter? = null

    /**
     * With an id of 42, this gives "/schedule/detail/" followed by
     * GOUtils.getNameForType(objectType), then "/42".
     */
    override fun getMetricsViewName(): String = String.format(Locale.US, "/schedule/detail/%s/%s", GOUtils.getNameForType(objectType), objectId)

    private val linkClickListener = object : LinkClickListener {
        override fun openLink(context: Context, link: Link) {
            // Only the link's url is used; the URL helper also receives this fragment.
            GOUrlHelper().openUrl(context, this@ObjectDetailFragment, link.url)
        }
    }

    private val showClickListener = object : ShowClickListener {
        override fun startActivity(intent: Intent) {
            this@ObjectDetailFragment.startActivity(intent)
        }

        override fun notifyItemChanged(position: Int?) {
            // The position is passed on unchanged, null included; before onCreateView the adapter
            // is null and nothing is redrawn.
            showsAdapter?.notifyItemFavoriteChanged(position)
        }

        override fun startFragment(fragmentClass: Class<out GOFragment>, args: Bundle) {
            startFragment(this@ObjectDetailFragment, fragmentClass, args)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null arguments and a missing key both fall back to ARTIST.
        objectType = arguments?.getInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", GOUtils.BaseType.ARTIST) ?: GOUtils.BaseType.ARTIST
        objectId = arguments?.getInt("com.allevan.android.goevent.extra.GOEVENT_ID", -1) ?: -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflate(inflater, R.layout.object_details_view, container)
        val context = view.context
        val colorManager = GOColorManager.from(context)
        view.setBackgroundColor(colorManager.getColor("application_general_background"))

        val tagsAdapter = TagsAdapter()
        val linksAdapter = LinksAdapter(listener = linkClickListener)
        // Unlike the tag and link adapters, this one is stored so that the listener can reach it.
        showsAdapter = ShowsAdapter(layoutId = R.layout.details_venue_show_item, listener = showClickListener)
        view.findViewById<RecyclerView>(R.id.tags_recycler).setupRecycler(tagsAdapter)
        view.findViewById<RecyclerView>(R.id.links_recycler).setupRecycler(linksAdapter)
        view.findViewById<RecyclerView>(R.id.shows_recycler).setupRecycler(showsAdapter)

        val title = view.findViewById<TextView>(R.id.title_text_view)
        val subtitle = view.findViewById<TextView>(R.id.subtitle_text_view)
        val description = view.findViewById<TextView>(R.id.description_text_view)
        title.setTextColor(colorManager.getColor("list_cell_title"))
        subtitle.setTextColor(colorManager.getColor("list_cell_text"))
        description.setTextColor(colorManager.getColor("text"))

        // Events and artists share their columns; the table follows the type.
        val table = if (objectType == GOUtils.BaseType.EVENT) "Events" else "Artists"
        // Only the id is a bound parameter; the table name comes from one of the two fixed strings
        // above.
        val cursor = GOSQLiteProvider.getInstance(context).database.rawQuery(
                "SELECT _id AS Id, title AS Title, subtitle AS Subtitle, photo_suffix AS PhotoSuffix, description AS Description, " +
                        "link1 AS Link1, link2 AS Link2, link3 AS Link3, link4 AS Link4, link5 AS Link5, link6 AS Link6, tags AS Tags " +
                        "FROM " + table + " WHERE _id = ?",
                arrayOf(objectId.toString()))
        // The use block closes the cursor when it ends, even if filling the views throws.
        cursor.use {
            // At most one row can match _id. When none matches, only the description is hidden;
            // the other views keep their layout defaults, and the shows are still loaded below.
            if (it.moveToFirst()) {
                GOImageManager.from(context).setDetailViewImage(view.findViewById<ImageView>(R.id.header_image_view), objectType, objectId, GCCursor.getString(it, "PhotoSuffix"))
                title.text = GCCursor.getString(it, "Title")
                subtitle.text = GCCursor.getString(it, "Subtitle")
                val html = GCCursor.getString(it, "Description")
                // Both a null and an empty description hide the view instead of leaving a blank
                // gap.
                if (html.isNullOrEmpty()) {
                    description.visibility = View.GONE
                } else {
                    // The two-argument fromHtml exists from Android N onward;
                    // FROM_HTML_MODE_LEGACY parses the same way as the older one-argument call.
                    val spanned = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) Html.fromHtml(html) else Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
                    description.text = GOUrlHelper().transformedHtmlLinksToControllable(context, spanned)
                    // LinkMovementMethod makes the link spans in the text respond to taps.
                    description.movementMethod = LinkMovementMethod.getInstance()
                }
                tagsAdapter.setItems(loadTags(GCCursor.getString(it, "Tags")))
                // Reads Link1 to Link6 in order, dropping null and empty values; for example,
                // Link1 "a", Link2 null and Link3 "" give ["a"].
                val links = (1..6).mapNotNull { i -> GCCursor.getString(it, "Link$i")?.takeIf { link -> link.isNotEmpty() } }
                // Both helpers get the same list, and the listen items come before the plain link
                // items.
                linksAdapter.setItems(GoLinkHelper.createListenItems(context, links) + GoLinkHelper.createLinkItems(context, links))
            } else {
                description.visibility = View.GONE
            }
        }
        // The shows are loaded whether or not the detail row was found.
        showsAdapter?.setItems(loadShows(context))
        return view
    }

    /**
     * A null adapter leaves any existing adapter in place, but the layout manager is always
     * replaced.
     */
    private fun RecyclerView.setupRecycler(adapter: BaseListAdapter<*>?) {
        if (adapter != null) {
            this.adapter = adapter
        }
        // The list is vertical and not reversed; the context comes from the fragment, not the
        // view.
        layoutManager = LinearLayoutManager(this@ObjectDetailFragment.context, LinearLayoutManager.VERTICAL, false)
        setHasFixedSize(false)
        // The lists move with the page's scroll view.
        isNestedScrollingEnabled = false
    }

    /**
     * The tags of ",11,13," shown on pages.
     */
    private fun loadTags(tags: String?): List<GOTagManager.Tag> {
        val tagManager = GOTagManager.from(context)
        // For example, ",11,13," splits into "", "11", "13" and "". toIntOrNull drops the blanks
        // and leaves 11 and 13. Ids for which getTag returns null are dropped, and then only tags
        // with visiblePage remain.
        return tags.orEmpty().split(",").mapNotNull { it.trim().toIntOrNull() }
                .mapNotNull { tagManager.getTag(objectType, it) }
                .filter { it.visiblePage }
    }

    /**
     * The shows of the event or artist, in time order; rows without a start date are dropped.
     */
    private fun loadShows(context: Context): List<Show> {
        val shows = ArrayList<Show>()
        // Both values are bound parameters. The LEFT JOIN keeps shows without a matching venue,
        // whose venue columns come back null. The ORDER BY sorts by reference date, then start
        // date, start time and end time.
        val cursor = GOSQLiteProvider.getInstance(context).database.rawQuery(
                "SELECT " +
                        "ShowsExtended.object_type AS ObjectType, " +
                        "ShowsExtended.object_id AS ObjectId, " +
                        "ShowsExtended.object_title AS Title, " +
                        "ShowsExtended.object_subtitle AS Subtitle, " +
                        "ShowsExtended.object_photo_suffix AS PhotoSuffix, " +
                        "Venues.title AS VenueTitle, " +
                        "Venues.subtitle AS VenueSubtitle, " +
                        "ShowsExtended._id AS Id, " +
                        "ShowsExtended.ref_date AS ShowDateStart, " +
                        "ShowsExtended.time_start AS ShowTimeStart, " +
                        "ShowsExtended.date_end AS ShowDateEnd, " +
                        "ShowsExtended.time_end AS ShowTimeEnd, " +
                        "ShowsExtended.tags AS Tags " +
                        "FROM ShowsExtended LEFT JOIN Venues ON Venues._id = ShowsExtended.venue_id " +
                        "WHERE ShowsExtended.object_type = ? AND ShowsExtended.object_id = ? " +
                        "ORDER BY ShowsExtended.ref_date, ShowsExtended.date_start, ShowsExtended.time_start, ShowsExtended.time_end",
                arrayOf(objectType.toString(), objectId.toString()))
        cursor.use {
            while (it.moveToNext()) {
                // As on the venue page, a show row carries the id of its event or artist.
                val showId = GCCursor.getInt(it, "ObjectId")
                // A row is skipped when its object id is 0 or less, or when GCCursor.getDate gives
                // null for its start.
                if (showId > 0 && GCCursor.getDate(it, "ShowDateStart") != null) {
                    shows.add(Show(it, showId, context))
                }
            }
        }
        return shows
    }
}
