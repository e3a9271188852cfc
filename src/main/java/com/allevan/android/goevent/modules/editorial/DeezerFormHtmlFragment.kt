/*
 * Shows a web form whose page depends on Deezer state, and reloads it whenever a Deezer
 * connect-status broadcast arrives. getContentID picks the completed page once the form is
 * validated, otherwise the form page when the Deezer session is valid, otherwise a welcome page.
 * getWebContent stores that ID in contentId and returns its content. The receiver is registered in
 * onCreateView and unregistered in onDestroyView, so it is active only while the view exists.
 * Subclasses hook into deezerDidLogin, deezerDidLogout and presentDeezerLogin.
 */
package com.allevan.android.goevent.modules.editorial

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import com.allevan.android.goevent.goframework.audio.deezer.GODeezer
import com.allevan.android.goevent.goframework.manager.GOMetricsManager

open class DeezerFormHtmlFragment : FormHtmlFragment() {

    /**
     * Link target used by the page's HTML to trigger login. It is compared case-insensitively and
     * never actually loaded.
     */
    private val deezerLoginUrl = "internal://deezerlogin"

    private val statusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Only the status-change action is handled. The connect flag defaults to false, so a
            // broadcast without it is treated as a logout.
            if ("com.allevan.android.goevent.goframework.audio.deezer.action.DEEZER_CHANGE_STATUS" == intent.action) {
                val isConnected = intent.getBooleanExtra("com.allevan.android.goevent.goframework.audio.deezer.DEEZER_CONNECT_STATUS", false)
                if (isConnected) deezerDidLogin()
                else deezerDidLogout()
            }
        }
    }

    /**
     * Recomputes the ID from current form and session state, so a login or logout switches between
     * the welcome, form and completed pages.
     */
    private fun reloadContent() {
        loadContentId(getContentID())
    }

    open fun deezerDidLogin() {
        reloadContent()
    }

    open fun deezerDidLogout() {
        reloadContent()
    }

    /**
     * Order matters: a validated form shows the completed page even if the Deezer session has
     * since become invalid. Returns -1 when the fragment has no context.
     */
    override fun getContentID(): Int {
        return context?.let {
            if (formSupportHtmlType.getIsFormValidated(it)) {
                formSupportHtmlType.htmlIdCompletedForm(it)
            } else {
                if (GODeezer.from(context).isSessionValid) {
                    formSupportHtmlType.htmlIdForm(it)
                } else {
                    formSupportHtmlType.htmlIdWelcome(it)
                }
            }
        } ?: -1
    }

    override fun getWebContent(): String? {
        // Sets contentId as a side effect, which subclasses read later (for example in
        // onPageFinished) to know which page is showing.
        this.contentId = getContentID()
        return getContent(contentId)
    }

    override fun getWebLocalContentViewClient(): WebViewClient {
        return DeezerWebContentViewClient()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Listen for Deezer connection status changes
        val filter = IntentFilter()
        filter.addAction("com.allevan.android.goevent.goframework.audio.deezer.action.DEEZER_CHANGE_STATUS")
        // An intent filter matches only if every category on the broadcast is in the filter, so
        // both the package name and the Deezer status category are added.
        filter.addCategory(activity?.packageName)
        filter.addCategory("com.allevan.android.goevent.goframework.audio.deezer.category.DEEZER_STATUS")
        // Registered on the activity, so the activity must also be used to unregister it in
        // onDestroyView.
        activity?.registerReceiver(statusReceiver, filter)

        return view
    }

    override fun onDestroyView() {
        // Mirrors the registration in onCreateView. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        activity?.unregisterReceiver(statusReceiver)
        super.onDestroyView()
    }

    open fun presentDeezerLogin() {
        // The metrics event is sent before the login flow starts, whatever its outcome.
        GOMetricsManager.from(context).sendEvent("partner", "deezer", "/form/participate", null)
        GODeezer.from(context).connectToDeezerWithAdditionalPermissions(activity, null, null)
    }

    override fun getBodyPadding(): Int {
        return 0
    }

    protected open inner class DeezerWebContentViewClient : FormHtmlFragment.FormWebContentViewClient() {
        /**
         * String-based overload. The request-based overload below applies the same check.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Deezer url deeplink
            if (url.equals(deezerLoginUrl, ignoreCase = true)) {
                if (!GODeezer.from(context).isSessionValid) {
                    presentDeezerLogin()
                } else {
                    deezerDidLogin()
                }

                return true
            }

            return super.shouldOverrideUrlLoading(view, url)
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // If the request or its url is null, toString yields "null", which never matches, so
            // the call falls through to super.
            if (request?.url.toString().equals(deezerLoginUrl, ignoreCase = true)) {
                if (!GODeezer.from(context).isSessionValid) {
                    presentDeezerLogin()
                } else {
                    deezerDidLogin()
                }

                return true
            }

            return super.shouldOverrideUrlLoading(view, request)
        }
    }
}
