package com.allevan.android.goevent.goframework.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

/**
 * Other apps the app hands over to: Twitter clients for sharing, the Deezer app.
 */
class GOApps {

    companion object {

        private const val DEEZER_PACKAGE = "deezer.android.app"

        /** Package names of the Twitter apps a tweet may be shared with. */
        fun buildTwitterApps(): Collection<String> = listOf(
            "com.twitter.android",
            "com.twitter.android.lite",
            "com.levelup.touiteur",
            "com.handmark.tweetcaster",
            "jp.r246.twicca"
        )

        fun isAppInstalled(context: Context, packageName: String): Boolean =
            try {
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }

        /** The Deezer app's store page, telling Deezer which app sent the user. */
        fun getDeezerPlayUtmUrl(context: Context): String =
            "https://play.google.com/store/apps/details?id=" + DEEZER_PACKAGE +
                "&referrer=" + Uri.encode("utm_source=" + context.packageName + "&utm_medium=app&utm_campaign=" + GOAppInfo.getProjectName(context))
    }
}
