package com.allevan.android.goevent.goframework.manager

import android.content.Context
import android.util.Log
import com.allevan.android.goevent.goframework.util.GOFileUtils
import com.allevan.android.goevent.modules.ads.Ad
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.IOException
import java.util.Date
import java.util.Random

/**
 * The ads of the data package (ads.json, a list of Ad; dates as "yyyy-MM-dd HH:mm:ss"). An ad is
 * shown when it is not inactive and now lies between its start and end (a missing date leaves
 * that side open). Among the ads that fit, one is picked at random by weight.
 */
class GOAdManager private constructor(context: Context) : GOManager {

    private var ads: List<Ad> = readAds(context)

    private val random = Random()

    /** A banner for that place of the app, or null when none fits. */
    fun getAdBanner(place: Ad.AdDisplayPlace): Ad? {
        return pick(ads.filter { it.adType == Ad.AdType.Banner && isShownOn(it, place) && isActive(it) })
    }

    /** A full-screen ad for the app's start, or null when none fits. */
    fun getAdInterstitial(): Ad? {
        return pick(ads.filter { it.adType == Ad.AdType.Interstitial && isActive(it) })
    }

    override fun flush(context: Context) {
        ads = readAds(context)
    }

    private fun isActive(ad: Ad): Boolean {
        val now = Date()
        return ad.adState != null && ad.adState != Ad.AdState.Inactive &&
                (ad.startDateTime == null || !now.before(ad.startDateTime)) &&
                (ad.endDateTime == null || !now.after(ad.endDateTime))
    }

    private fun isShownOn(ad: Ad, place: Ad.AdDisplayPlace): Boolean {
        val shown = when (place) {
            Ad.AdDisplayPlace.Schedule -> ad.shouldShowSchedule
            Ad.AdDisplayPlace.Artists -> ad.shouldShowArtists
            Ad.AdDisplayPlace.Venues -> ad.shouldShowVenues
            Ad.AdDisplayPlace.Events -> ad.shouldShowEvents
            Ad.AdDisplayPlace.Discover -> ad.shouldShowDiscover
            Ad.AdDisplayPlace.Undefined -> false
        }
        return shown == true
    }

    private fun pick(candidates: List<Ad>): Ad? {
        if (candidates.isEmpty()) {
            return null
        }
        val totalWeight = candidates.sumOf { it.weight }
        if (totalWeight <= 0) {
            return candidates[random.nextInt(candidates.size)]
        }
        var draw = random.nextInt(totalWeight)
        for (ad in candidates) {
            draw -= ad.weight
            if (draw < 0) {
                return ad
            }
        }
        return candidates.last()
    }

    private fun readAds(context: Context): List<Ad> {
        return try {
            val json = GOFileUtils.readDataFile(context, ADS_FILE)
            GsonBuilder().setDateFormat(DATE_FORMAT).create()
                    .fromJson<List<Ad>>(json, object : TypeToken<List<Ad>>() {}.type) ?: emptyList()
        } catch (e: IOException) {
            Log.w(TAG, "No ads", e)
            emptyList()
        }
    }

    companion object {
        private const val TAG = "GOAdManager"
        private const val ADS_FILE = "ads.json"
        private const val DATE_FORMAT = "yyyy-MM-dd HH:mm:ss"

        private var instance: GOAdManager? = null

        fun from(context: Context): GOAdManager {
            return instance ?: GOAdManager(context.applicationContext ?: context).also { instance = it }
        }
    }
}
