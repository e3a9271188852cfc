package com.allevan.android.goevent.goframework.util

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.allevan.android.goevent.BuildConfig
import com.allevan.android.goevent.goframework.ota.GOUpdateService
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import java.io.File

/**
 * Names and versions of the app and of its content, for display, sharing and crash reports.
 */
object GOAppInfo {

    /** The app's name as the launcher shows it. */
    fun getProjectName(context: Context): String =
        context.applicationInfo.loadLabel(context.packageManager).toString()

    fun getProjectVersionName(context: Context): String = packageInfo(context)?.versionName ?: ""

    /** Version of the app's framework code. */
    fun getProductVersionName(): String = BuildConfig.VERSION_NAME

    /** The app's store page. */
    fun getApplicationUrl(context: Context): String =
        "https://play.google.com/store/apps/details?id=" + context.packageName

    @Suppress("DEPRECATION")
    fun getApplicationVersionCode(context: Context, defaultValue: Int): Int =
        packageInfo(context)?.versionCode ?: defaultValue

    /** Version of the schedule database in use. */
    fun getScheduleVersion(context: Context): String =
        GOSQLiteProvider.getDatabaseVersion(context).toString()

    /** Version of the images and other data files: the installed data package's. */
    fun getImagesVersion(context: Context): String =
        GOUpdateService.getCurrentImagesVersion(context).toString()

    /** Installed map packages as "<map id>_<suffix>", comma separated; empty with the bundled maps only. */
    fun getMapVersion(context: Context): String =
        File(GOFileUtils.getMapPath(context)).list()
            ?.filter { it.startsWith("map_") }
            ?.sorted()
            ?.joinToString(", ") { it.removePrefix("map_") }
            ?: ""

    /** Schedule and data versions together, e.g. "3.12". */
    fun getDataVersion(context: Context): String =
        getScheduleVersion(context) + "." + getImagesVersion(context)

    private fun packageInfo(context: Context): PackageInfo? =
        try {
            context.packageManager.getPackageInfo(context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
}
