/*
 * Decides which Facebook-dependent features are switched on, and answers whether any of them is on
 * or more than one is. Each feature reads its state from a different manager for the given
 * context. The enum's keyId is passed to GOTextManager to fetch the feature's label.
 */
package com.allevan.android.goevent.goframework.facebook

import android.content.Context
import com.allevan.android.goevent.goframework.manager.GOAccountManager
import com.allevan.android.goevent.goframework.manager.GOConfigManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.map.GOMapManager

class FacebookConfigHelper (val context: Context?) {

    enum class FacebookFeatures(val keyId: Int) {
        FAV_SHARING(106906),
        MUSIC_RECOMMENDER(106907),
        FRIEND_FINDER(106908),
        WEB_SYNC(106909);

        fun isActive(context: Context?): Boolean {
            return when (this) {
                FAV_SHARING -> GOAccountManager.from(context).isFavoriteSharingActivated
                // MUSIC_RECOMMENDER is fixed to off, so it never counts toward the checks below.
                MUSIC_RECOMMENDER -> false
                FRIEND_FINDER -> GOMapManager.from(context).hasMapWithFriendFinder()
                WEB_SYNC -> GOConfigManager.from(context).getBoolean("web_deployed")
            }
        }

        fun text(context: Context?): String = GOTextManager.from(context).getString(keyId)
    }

    /**
     * This is read once at construction. A later change to the account setting is not reflected
     * unless the field is reassigned.
     */
    var sharingFeatureIsActive: Boolean = FacebookFeatures.FAV_SHARING.isActive(context)

    fun hasAtLeastOneFacebookBasedFeature(): Boolean {
        val features = FacebookFeatures.values()
        for (feature in features) {
            if (feature.isActive(context)) {
                return true
            }
        }
        return false
    }

    /**
     * Every feature is counted, with no early exit. For example, FAV_SHARING and WEB_SYNC both on
     * gives 2 and true, while one feature alone gives false.
     */
    fun hasMultipleFacebookBasedFeature(): Boolean {
        var count = 0
        val features = FacebookFeatures.values()
        for (feature in features) {
            if (feature.isActive(context)) count++
        }
        return count > 1
    }
}
