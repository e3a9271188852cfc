/*
 * Specializes the Deezer form fragment for the Deezer VIP lounge. It fixes the support type to
 * DeezerVipLounge and sends metrics events after a login, when the login is opened and when the
 * contest form is entered. Its web view client waits for the form page to finish loading. It then
 * injects JavaScript that appends the stored first name to the first element with class
 * DeezerUser.
 */
package com.allevan.android.goevent.modules.editorial

import android.content.Intent
import android.text.TextUtils
import android.webkit.WebView
import android.webkit.WebViewClient

import com.allevan.android.goevent.goframework.manager.GOMetricsManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils

import java.util.Locale

class DeezerVipLoungeHtmlController : DeezerFormHtmlFragment() {

    override val formSupportHtmlType: FormHtmlSupportType = FormHtmlSupportType.DeezerVipLounge

    override fun deezerDidLogin() {
        // super runs first, so the content is reloaded before the login event is sent.
        super.deezerDidLogin()
        GOMetricsManager.from(context).sendEvent("deezer_lounge", "login", "", null)
    }

    override fun getWebLocalContentViewClient(): WebViewClient {
        return DeezerVipLoungeWebContentViewClient()
    }

    override fun presentDeezerLogin() {
        super.presentDeezerLogin()
        GOMetricsManager.from(context).sendEvent("deezer_lounge", "open", "login", null)
    }

    override fun presentForm(intent: Intent) {
        super.presentForm(intent)
        GOMetricsManager.from(context).sendEvent("deezer_lounge", "enter_contest_click", "", null)
    }

    protected inner class DeezerVipLoungeWebContentViewClient : DeezerFormHtmlFragment.DeezerWebContentViewClient() {

        /**
         * Limits the injection to at most once per client instance, even if the form page finishes
         * loading again.
         */
        private var scriptInjected = false

        private fun buildWelcomeScript(): String {
            return context?.let {
                // Reads the first name from secure preferences opened with GOUtils.getDeezer(). A
                // null stored value is treated as empty.
                val preferences = SecureSharedPreferences(GOUtils.getDeezer(), it)
                // Escape the name for both the HTML and the JavaScript string literal
                val firstName = TextUtils.htmlEncode(preferences.getString("firstname", "") ?: "").replace("\\", "\\\\")
                // The return inside let exits buildWelcomeScript directly. The fallback after ?:
                // is used only when there is no context. The %s placeholder receives the escaped
                // first name.
                return String.format(Locale.US, """
                    javascript:(function() {
                    document.getElementsByClassName('DeezerUser')[0].innerHTML += ' %s';
                    })();
                    """, firstName)
            } ?: ""
        }

        override fun onPageFinished(webview: WebView, url: String) {
            super.onPageFinished(webview, url)

            context?.let {
                // contentId was set by getWebContent, and comparing it with the form page's ID
                // keeps the script off the welcome and completed pages.
                if (contentId == FormHtmlSupportType.DeezerVipLounge.htmlIdForm(it) && !scriptInjected) {
                    // Loading a javascript: URL runs the script in the current page instead of
                    // navigating away.
                    webview.loadUrl(buildWelcomeScript())
                    scriptInjected = true
                }
            }
        }
    }
}
