/*
 * Renders schedule rows held as GODatabaseHashMap items. Each row gets a date and time subtitle
 * from the show columns and the venue title as a second subtitle. When the Favorite feature mode
 * is not Disabled, instanciateView builds GOListViewCellFavorite cells and getView tags each one
 * with the object to favorite. getView's cast relies on that pairing, so both checks of the mode
 * must stay in agreement.
 */
package com.allevan.android.goevent.modules.base.schedule.venue

import android.content.Context
import android.os.Handler
import android.view.View
import android.view.ViewGroup

import com.allevan.android.goevent.derivation.Config_Android
import com.allevan.android.goevent.derivation.Constants
import com.allevan.android.goevent.goframework.format.HashMapWashingDateFormatter
import com.allevan.android.goevent.goframework.model.GODatabaseHashMap
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.widget.GOListViewCell
import com.allevan.android.goevent.goframework.widget.GOListViewCellFavorite
import com.allevan.android.goevent.goframework.widget.adapter.GOAdSimpleArrayAdapter

class VenueScheduleArrayAdapter(context: Context, objects: List<GOUtils.BaseType>, handler: Handler) : GOAdSimpleArrayAdapter<GOUtils.BaseType>(context, objects, handler) {

    /**
     * The keys go to HashMapWashingDateFormatter in this order, and ShowDateStart appears three
     * times among them.
     */
    override fun getCellSubtitle(databaseHashMap: GODatabaseHashMap): String =
            HashMapWashingDateFormatter(arrayOf("ShowDateStart", "ShowTimeStart", "ShowDateStart", "ShowTimeEnd", "ShowDateStart")).append(context, StringBuilder(), databaseHashMap).toString()

    override fun getCellSubtitle2(databaseHashMap: GODatabaseHashMap): String =
            databaseHashMap.getString("VenueTitle")

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)

        if (view is GOListViewCell && Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) {
            val showView = view as GOListViewCellFavorite
            val item = getItem(position) as GODatabaseHashMap?
            item?.let {
                // Show mode favorites the show row itself, by Id with type 1. Other modes favorite
                // the row's underlying object, using ObjectId and ObjectType.
                if (Config_Android.Features.Favorite.MODE == Constants.FavoriteMode.Show) {
                    showView.setObjectInfo(it.getString("Title"), it.getInt("Id"), 1)
                } else {
                    showView.setObjectInfo(it.getString("Title"), it.getInt("ObjectId"), it.getInt("ObjectType"))
                }
            }
        }

        return view
    }

    /**
     * The cell type follows the same Favorite mode check as getView, so the cast there holds.
     */
    override fun instanciateView(context: Context, viewType: Int): GOListViewCell {
        return if (Config_Android.Features.Favorite.MODE != Constants.FavoriteMode.Disabled) GOListViewCellFavorite(context) else GOListViewCell(context)
    }
}
