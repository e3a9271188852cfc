/*
 * Shows the lounge web form in a WebView, prefills it with the stored account and adds a dropdown
 * entry for each tagged show. The form URL, the success URL and the prefill script are all rebuilt
 * on every read, from text-manager strings and the preference store named by GOUtils.getDeezer().
 * When a page finishes loading, the custom client first runs the base step (prefill script,
 * success check). It then defines the dropdown helper functions from the base class and adds one
 * option per show loaded from SQLite. Reaching the success URL stores a completion flag before the
 * base class finishes the activity.
 */
package com.allevan.android.goevent.modules.form

import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient

import com.allevan.android.goevent.gcframework.sqlite.GCCursor
import com.allevan.android.goevent.gcframework.sqlite.GCSQLiteUtils
import com.allevan.android.goevent.gcframework.util.GCDateUtils
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.sqlite.GOSQLiteProvider
import com.allevan.android.goevent.goframework.util.GOUtils

import java.util.Locale

class DeezerVipLoungeFormFragment : FormFragment() {
    override var formId = FormId.DeezerVipLounge

    // Built from the Deezer account stored in the preferences; assigned values are kept but not read
    override var javaScriptFunctions: String? = ""
        get() = context?.let {
            // A fresh store is opened on each read, so the script reflects whatever account is
            // stored at that moment; a missing key falls back to the default passed to getString.
            val secureSharedPreferences = SecureSharedPreferences(GOUtils.getDeezer(), it)
            // Each value is escaped before it replaces %s, so a quote in a name cannot close the
            // single-quoted JavaScript literal; with no context the getter yields an empty string.
            String.format(Locale.US,
                    """
                    javascript:(function() {
                            document.getElementById('DeezerID').value='%s';
                            document.getElementById('name').value='%s';
                            document.getElementById('prenom').value='%s';
                            document.getElementById('mail').value='%s';
                        })();
                """,
                    escapeForJavaScript(secureSharedPreferences.getString("id", "")),
                    escapeForJavaScript(secureSharedPreferences.getString("lastname", "")),
                    escapeForJavaScript(secureSharedPreferences.getString("firstname", "")),
                    escapeForJavaScript(secureSharedPreferences.getString("email", ""))
            )
        } ?: ""

    // Derived from the form URL; assignments are ignored
    override var validatingUrl: String?
        get() = formUrl + GOTextManager.from(context).getString(502208)
        set(value) {}

    override fun getBodyPadding(): Int {
        return 0
    }

    // Built from the configured project tag and token; assignments are ignored
    override var formUrl: String?
        get() = context?.let {
            val textManager = GOTextManager.from(it)
            val formProjectTag: String = textManager.getString(502212)
            val formToken: String = textManager.getString(502213)
            // Empty configured values fall back: the project tag to a fixed default and the token
            // to empty. Because the setter ignores writes, the caching in the base getWebUrl never
            // holds a value, and each read rebuilds the URL.
            buildFormUrl(it,
                    if (TextUtils.isEmpty(formProjectTag)) "onemusicfest-2019" else formProjectTag,
                    if (TextUtils.isEmpty(formToken)) "" else formToken)
        }
        set(value) {}

    /**
     * Both values are read once, when the client is created, so an existing client keeps the
     * script built from the account stored at that time.
     */
    override fun getWebContentViewClient(): WebViewClient = DeezerVipLoungeViewClient(validatingUrl, javaScriptFunctions)

    /**
     * The flag is written before super, which finishes the activity. With no context, no flag is
     * written but the activity is still finished.
     */
    override fun didCompleteFormSuccessfully() {
        context?.let {
            val prefs = SecureSharedPreferences("goevent", it)
            prefs.edit().putBoolean(GOUtils.getDeezerVipLoungeFormCompleted(), true)?.apply()
        }

        super.didCompleteFormSuccessfully()
    }

    // Escapes a value for use inside a quoted JavaScript string literal
    private fun escapeForJavaScript(value: String?) =
            value?.replace("\\", "\\\\")?.replace("'", "\\'")?.replace("\"", "\\\"")

    /**
     * Returns one row per show whose tags contain the configured tag, sorted by start date, start
     * time, then localized title. Each row is [id, title, RefDate formatted with the EEE pattern,
     * start time formatted with the HHmm pattern]; the date comes from RefDate, not DateStart.
     */
    private fun loadShows(): ArrayList<Array<String>> {
        val db = GOSQLiteProvider.getInstance(context).database
        // In this format string %% becomes a literal %, so a tag of abc produces LIKE '%abc%', a
        // substring match anywhere in the tags column.
        val sql = String.format(Locale.US,
                "SELECT " +
                        "ShowsExtended._id               AS Id, " +
                        "ShowsExtended.object_type       AS ObjectType, " +
                        "ShowsExtended.object_id         AS ObjectId, " +
                        "ShowsExtended.object_title             AS Title, " +
                        "ShowsExtended.date_start        AS DateStart, " +
                        "ShowsExtended.time_start        AS TimeStart, " +
                        "ShowsExtended.ref_date          AS RefDate " +
                        "FROM " +
                        "ShowsExtended " +
                        "WHERE " +
                        "ShowsExtended.tags LIKE '%%%1\$s%%' " +
                        "ORDER BY " +
                        "ShowsExtended.date_start ASC, " +
                        "ShowsExtended.time_start ASC, " +
                        "ShowsExtended.object_title COLLATE LOCALIZED ASC",
                GOTextManager.from(context).getString(502218)
        )

        val cursor = GCSQLiteUtils.rawQuery(db, sql)

        val showArrays = arrayListOf<Array<String>>()
        // A null cursor yields an empty list; otherwise the cursor is closed only after every row
        // has been read.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val showId = GCCursor.getInt(cursor, "Id")
                val showTitle = GCCursor.getString(cursor, "Title")
                val showDateStart = GCCursor.getDate(cursor, "RefDate")
                val showTimeStart = GCCursor.getTime(cursor, "TimeStart")
                val tmpShowDate = GCDateUtils.formatDate(context, GCDateUtils.DateFormat.EEE, showDateStart)
                val tmpShowTime = GCDateUtils.formatDate(context, GCDateUtils.DateFormat.HHmm, showTimeStart)
                val tmpShowArray = arrayOf(showId.toString(), showTitle, tmpShowDate, tmpShowTime)
                showArrays.add(tmpShowArray)
            }
            cursor.close()
        }
        return showArrays
    }

    private fun addShowsToDropdown(webView: WebView?) {
        var tmpDeezerShow: String

        val showArrays = loadShows()

        if (!showArrays.isEmpty()) {
            for (i in showArrays) {
                // Label and value are the same text, ordered day, time, title: a row [id, T, D, H]
                // becomes "D, H, T".
                tmpDeezerShow = i[2] + ", " + i[3] + ", " + i[1]
                // The text sits inside double quotes in a javascript: URL, hence the escaping.
                // addItemInDeezerShowsDropdown must already exist on the page, which the client's
                // call order ensures.
                val script = "javascript:addItemInDeezerShowsDropdown(\"${escapeForJavaScript(tmpDeezerShow)}\", \"${escapeForJavaScript(tmpDeezerShow)}\");"
                webView?.loadUrl(script)
            }
        }
    }

    /**
     * An inner class, so it can reach the outer fragment's dropDownFunction and
     * addShowsToDropdown.
     */
    private inner class DeezerVipLoungeViewClient(validatingUrl: String?, javaScriptFunction: String?)
        : FormKeepDomainInWebViewContentViewClient(validatingUrl, javaScriptFunction) {
        override fun onPageFinished(webview: WebView, url: String) {
            super.onPageFinished(webview, url)
            // The helpers have to be defined before addShowsToDropdown calls them, and this runs
            // after the base step has already checked for the success URL.
            webview.loadUrl(dropDownFunction)
            addShowsToDropdown(webview)
        }
    }
}
