/*
 * Feeds the discover list with venues. onCreateLoader builds a cursor loader over discoverable
 * venues, run restarts it, and onLoadFinished turns each row into a cell placed after a special
 * header, then hands the list to the listener. The sort order comes from the config's venue sort
 * mode and replaces ##SORT_ORDER## in the query.
 */
package com.allevan.android.goevent.modules.base.discover

import android.database.Cursor
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import androidx.loader.content.Loader
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteCursorLoader
import com.allevan.android.goevent.modules.base.discover.models.Model

class VenueDiscoverProvider(activity: FragmentActivity) : DiscoverProvider(activity) {

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        val context = context

        //Get the right sort order
        val sortOrder = GOConfigManager.from(context).venueDiscoverSortMode.requestSortOrder

        //Generate cursor loader
        val loader = GOSQLiteCursorLoader(context,
                "SELECT 4                   AS ObjectType, 4                   AS TagType, Venues._id          AS ObjectId, Venues._id          AS Id, Venues.title        AS Title, Venues.subtitle     AS Subtitle, Venues.photo_suffix AS PhotoSuffix, Venues.sort_order   AS SortOrder, Venues.tags         AS Tags, CASE WHEN LOWER(Title) LIKE 'the %%' THEN SUBSTR(LOWER(Title), 5) ELSE LOWER(Title) END AS TitleOrder FROM Venues WHERE Venues.discoverable = 1 ORDER BY ##SORT_ORDER##",
                sortOrder,
                null)
        // TitleOrder drops a leading "the " from the lowercased title, so "The Roxy" sorts as
        // "roxy". Autoclose on reset is off here, and onLoadFinished closes the cursor itself.
        loader.setAutocloseOnReset(false)

        return loader
    }

    override fun run() {
        // As in DiscoverProvider, the period is worked out again for the restarted query.
        currentPeriod = null
        showsEnded = null
        // 284 is the loader id; restartLoader drops the old results and runs onCreateLoader again.
        activity.supportLoaderManager.restartLoader(
            284, null, this
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        if (cursor == null || cursor.isClosed) {
            listener?.discoverCellsLoadError()
            return
        }

        // The header stays at index 0, so the list is non-empty even when there are no venue rows.
        val discoverCellList = arrayListOf<Model>(generateSpecialHeader(0))

        try {
            //Iterate and add cell
            while (cursor.moveToNext()) {
                discoverCellList.add(venueCellFrom(cursor, context))
            }
        } finally {
            //Close the cursor
            cursor.close()
        }

        //Provide result
        listener?.discoverCellsLoaded(discoverCellList, null)
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        //Do nothing
    }
}
