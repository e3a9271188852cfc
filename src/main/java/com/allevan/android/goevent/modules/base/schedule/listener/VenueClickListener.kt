package com.allevan.android.goevent.modules.base.schedule.listener

import android.content.Context
import android.content.Intent

import com.allevan.android.goevent.derivation.FeatureHelper
import com.allevan.android.goevent.goframework.manager.map.GOMapManager
import com.allevan.android.goevent.goframework.model.Venue
import com.allevan.android.goevent.modules.googlemap.GOMarker

/**
 * What a venue's detail page does with its "locate" button: open the map the intent names.
 */
interface VenueClickListener {

    fun startMapFragment(intent: Intent?)

    companion object {

        /**
         * The modal map showing the venue (FeatureHelper.getIntentForMapParameters): the map that
         * holds it, else a marker at its coordinates (map id -1: no map); null when there is
         * neither (or no venue). A coordinate of exactly 0 counts as missing, as
         * in the venue schedule.
         */
        fun getLocateIntent(context: Context, venue: Venue?): Intent? {
            venue ?: return null
            val map = GOMapManager.from(context).getMapForVenueId(venue.id)
            val mapIntent = FeatureHelper.getIntentForMapParameters(context, (map?.id ?: -1).toString())
            val args = mapIntent.args
            if (map != null) {
                args.putInt("com.allevan.android.goevent.fragment.ARGS_FOCUSED_VENUE_ID", venue.id)
            } else {
                val latitude = venue.latitude ?: 0.0
                val longitude = venue.longitude ?: 0.0
                if (latitude == 0.0 || longitude == 0.0) {
                    return null
                }
                args.putSerializable("com.allevan.android.goevent.fragment.ARGS_VENUE_INFOS", GOMarker.VenueInfos(
                        latitude, longitude, venue.id, venue.title, venue.subtitle, venue.photoSuffix,
                        venue.pinImage, venue.pinColor, venue.isRateable))
            }
            return FeatureHelper.createModalFragmentActivity(context, mapIntent.getFragmentClass(), args)
        }
    }
}
