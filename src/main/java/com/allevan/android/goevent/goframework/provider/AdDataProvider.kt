/*
 * Data provider that looks up one ad banner for its display place and splices it into the loaded
 * rows. run asks GOAdManager for the banner and then defers to the base run. onDataReady lets the
 * base class handle the rows first, then inserts the banner at an offset from smartIndex. Nothing
 * is inserted when the banner is null or the row list is empty.
 */
package com.allevan.android.goevent.goframework.provider

import android.database.Cursor

import androidx.fragment.app.FragmentActivity
import androidx.loader.content.Loader

import com.allevan.android.goevent.goframework.manager.GOAdManager
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.modules.ads.Ad

abstract class AdDataProvider(activity: FragmentActivity, listener: DataProvider.DataProviderListener) : DataProvider(activity, listener) {

    /**
     * Subclasses override this to choose which banner GOAdManager returns; the default asks for
     * the Undefined place.
     */
    open fun adDisplayPlace(): Ad.AdDisplayPlace {
        return Ad.AdDisplayPlace.Undefined
    }

    private var adBanner: Ad? = null

    override fun onDataReady(data: ArrayList<GOUtils.BaseType>) {
        super.onDataReady(data)
        if (data.isNotEmpty()) {
            val adPosition = smartIndex + Ad.AD_ROW_INDEX
            adBanner?.let {
                // The banner is inserted at adPosition when that index lies within the list, and
                // appended otherwise; e.g. adPosition 5 with 3 rows puts it at index 3.
                if (data.size >= adPosition) {
                    data.add(adPosition, it)
                } else {
                    data.add(data.size, it)
                }
            }
        }
    }

    override fun run() {
        // The banner is fetched before delegating to the base run, and activity must be non-null
        // here or the !! throws.
        adBanner = GOAdManager.from(activity!!).getAdBanner(adDisplayPlace())
        super.run()
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor) {
        super.onLoadFinished(loader, cursor)
    }

}
