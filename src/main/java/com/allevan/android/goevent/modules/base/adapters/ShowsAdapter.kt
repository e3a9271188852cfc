/*
 * Binds Show items into RecyclerView rows inflated from the layout id given at construction, with
 * the inner ShowHolder holding each row's views. The holder colours its views and sets its click
 * listeners once, when it is created; bind then fills the texts, thumbnail and star for each
 * position. The click handlers do not keep the bound Show: they read it back from items through
 * adapterPosition. Whether a show is a favourite is read from GOFavoriteManager on each bind and
 * each tap. favoriteType and favoriteId build the key from Config_Android's favourite mode, so
 * binding and toggling look up the same key.
 */
package com.allevan.android.goevent.modules.base.adapters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import com.allevan.android.goevent.R
import com.allevan.android.goevent.derivation.Config_Android
import com.allevan.android.goevent.derivation.Constants
import com.allevan.android.goevent.derivation.DetailViewConfiguration
import com.allevan.android.goevent.gcframework.util.GCDateUtils
import com.allevan.android.goevent.gcframework.util.GCViewUtils
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOFavoriteManager
import com.allevan.android.goevent.goframework.manager.GOImageManager
import com.allevan.android.goevent.goframework.model.Show
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.base.schedule.listener.ShowClickListener

/**
 * The shows of a detail page, one per row of layoutId: the show's image, title, day and times,
 * venue, and a favourite star (unless favourites are off). A tap opens the detail page of the
 * show's event or artist; the star toggles the favourite in GOFavoriteManager, keyed as the lists
 * key it: in Show mode the show itself (type 1, its row id), else its event or artist.
 */
class ShowsAdapter(private val layoutId: Int, private val listener: ShowClickListener) : BaseListAdapter<Show>() {

    /**
     * Every row uses the same layout, so viewType is ignored. attachToRoot is false because
     * RecyclerView adds the row to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ShowHolder(LayoutInflater.from(parent.context).inflate(layoutId, parent, false))

    /**
     * The cast holds because onCreateViewHolder creates only ShowHolder instances.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ShowHolder).bind(items[position])
    }

    /**
     * Redraws the row whose star changed; nothing for null.
     */
    fun notifyItemFavoriteChanged(position: Int?) {
        // notifyItemChanged rebinds the row, so bind runs again and reads the star's state from
        // GOFavoriteManager.
        position?.let { notifyItemChanged(it) }
    }

    /**
     * The holder is inner so that its click handlers can read the adapter's items and listener.
     */
    private inner class ShowHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Each lookup is cast with a non-null `as`. If a layout passed as layoutId lacks one of
         * these five ids, creating the holder throws.
         */
        private val imageView = view.findViewById<View>(R.id.show_image) as ImageView
        private val titleView = view.findViewById<View>(R.id.show_title) as TextView
        private val datesView = view.findViewById<View>(R.id.show_dates) as TextView
        private val venueView = view.findViewById<View>(R.id.show_venue) as TextView
        private val favoriteView = view.findViewById<View>(R.id.show_favorite) as ImageView

        /**
         * Colours and listeners depend only on the row view, not on the show, so they are set once
         * here rather than in each bind.
         */
        init {
            val colors = GOColorManager.from(view.context)
            // The background is transparent normally and turns to the list_cell_pressed colour
            // while the row is touched.
            GCViewUtils.setBackground(view, colors.getStateListColorDrawable("transparent", "list_cell_pressed"))
            titleView.setTextColor(colors.getColor("list_cell_title"))
            datesView.setTextColor(colors.getColor("list_cell_text"))
            venueView.setTextColor(colors.getColor("list_cell_text"))
            // When the favourite mode is Disabled, the star is GONE, so toggleFavorite cannot be
            // reached through it.
            favoriteView.visibility = if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Disabled) View.GONE else View.VISIBLE

            // A tap on the row opens the detail page. A tap on the star goes to the star's own
            // listener, which toggles the favourite instead.
            view.setOnClickListener { openDetail() }
            favoriteView.setOnClickListener { toggleFavorite() }
        }

        fun bind(show: Show) {
            val context = itemView.context
            // The thumbnail is chosen from the show's object type, id and photo suffix.
            GOImageManager.from(context).setThumbnailImage(imageView, show.objectType, show.id, show.photoSuffix)
            titleView.text = show.title
            // A show with a null date gets an empty date line. Otherwise GCDateUtils formats the
            // start date and time together with the end date and time.
            datesView.text = show.date?.let { GCDateUtils.formatWith(context, it, show.timeStart, show.dateEnd, show.timeEnd, null) }
            venueView.text = show.venueTitle
            // The star image and the selected state come from one lookup, so they agree.
            val favorite = isFavorite(show)
            favoriteView.setImageDrawable(GOImageManager.from(context).getDesignDrawable(if (favorite) "favorite_cell_on" else "favorite_cell_off"))
            favoriteView.isSelected = favorite
        }

        private fun openDetail() {
            // adapterPosition is NO_POSITION when the row has no place in the current data, for
            // example just after it was removed. Indexing items then could point at the wrong show
            // or past the end, so the tap is ignored.
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            val show = items[position]
            // If an object type has no configured detail class, the tap does nothing.
            val detailClass = DetailViewConfiguration.getDetailClassForType(show.objectType) ?: return
            val args = Bundle()
            // The detail page gets the object's own id and type, not the show's row id, even when
            // favourites are kept per show.
            args.putInt("com.allevan.android.goevent.extra.GOEVENT_ID", show.id)
            args.putInt("com.allevan.android.goevent.extra.GOEVENT_TYPE", show.objectType)
            listener.startFragment(detailClass, args)
        }

        /**
         * The same NO_POSITION guard as in openDetail applies before items is read.
         */
        private fun toggleFavorite() {
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) {
                return
            }
            val show = items[position]
            val editor = GOFavoriteManager.from(itemView.context).edit()
            // The state is read again at tap time, not taken from the star's selected flag. A
            // second tap therefore removes what the first one added.
            if (isFavorite(show)) {
                editor.removeBaseObject(favoriteType(show), favoriteId(show), show.title)
            } else {
                editor.addBaseObject(favoriteType(show), favoriteId(show), show.title)
            }
            // commit ends the edit before the row is refreshed, so the rebind that follows reads
            // the new state.
            editor.commit()
            // The adapter does not redraw the row itself. Redrawing is left to the listener, which
            // gets the position of the changed row.
            listener.notifyItemChanged(position)
        }

        /**
         * Favourites are stored per type as strings, so the id is compared as decimal text; for
         * example, id 42 matches "42".
         */
        private fun isFavorite(show: Show): Boolean =
                GOFavoriteManager.from(itemView.context).getFavorites(favoriteType(show)).contains(favoriteId(show).toString())

        /**
         * In Show mode, each show is its own favourite under GOUtils.BaseType.SHOW. In any other
         * mode, starring a show marks its event or artist, so every show of that object displays a
         * filled star.
         */
        private fun favoriteType(show: Show): Int =
                if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) GOUtils.BaseType.SHOW else show.objectType

        /**
         * This pairs with favoriteType: rowId identifies the show itself, while id identifies the
         * object the show belongs to.
         */
        private fun favoriteId(show: Show): Int =
                if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) show.rowId else show.id
    }
}
