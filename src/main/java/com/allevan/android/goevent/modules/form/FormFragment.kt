package com.allevan.android.goevent.modules.form

import android.app.Activity
import android.content.Context
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi

import com.allevan.android.goevent.gcframework.util.GCSyncService
import com.allevan.android.goevent.goframework.manager.GOLocaleManager
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils
import com.allevan.android.goevent.goframework.web.WebContentFragment

import java.util.Locale

open class FormFragment : WebContentFragment() {

    protected open val formId: FormId = FormId.Classic
    protected open var formUrl: String? = null
    protected open var javaScriptFunctions: String? = null
    protected open var validatingUrl: String? = null
    /**
     * The element with id deezerVIP-shows is looked up once, when this script runs, so the script
     * must run after the page has loaded; the functions then append options or optgroups to that
     * element.
     */
    var dropDownFunction = """
                    javascript: var deezerVIPShows= document.getElementById('deezerVIP-shows');
                    function addItemInDeezerShowsDropdown(showID, showTitle){
                        deezerVIPShows.options[deezerVIPShows.options.length] = new Option(showTitle, showID);
                    }

                    function addOptgroup(tokenName){
                        var optGroup1 = document.createElement('optgroup');
                        optGroup1.label = tokenName;
                        deezerVIPShows.appendChild(optGroup1);
                    }"""

    // On success the hosting activity is finished with RESULT_OK
    @Suppress("MemberVisibilityCanBePrivate")
    protected open fun didCompleteFormSuccessfully() {
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    /**
     * For example, DeezerVipLounge gives "/form/2".
     */
    override fun getMetricsViewName(): String = String.format(Locale.US, "/form/%d", formId.id)

    override fun getWebContentViewClient(): WebViewClient = FormKeepDomainInWebViewContentViewClient(validatingUrl, javaScriptFunctions)

    override fun getWebUrl(): String? {
        return context?.let {
            // On first use with no URL set, a default URL is built and stored in formUrl; with no
            // context the method returns null.
            formUrl = formUrl ?: buildFormUrl(it, "onemusicfest-2019", "")
            formUrl
        }
    }

    companion object {
        /**
         * FORM_URL is filled by position with the project tag, the current language and the token,
         * and the result is then passed to GCSyncService.localUrl.
         */
        fun buildFormUrl(context: Context, formProjectTag: String, formToken: String): String {
            val localeManager = GOLocaleManager.from(context)
            return GCSyncService.localUrl(String.format(Locale.US, GOWebServiceUtils.FORM_URL, formProjectTag, localeManager.language, formToken))
        }
    }

    protected open inner class FormKeepDomainInWebViewContentViewClient(
        private val validatingUrl: String? = null,
        private val javaScriptFunction: String? = null
    ) : KeepDomainInWebViewContentViewClient() {
        override fun onPageFinished(webview: WebView, url: String) {
            super.onPageFinished(webview, url)
            webview.loadUrl(javaScriptFunction)
            // Plain string equality, so a URL that differs only by a query string or a trailing
            // slash does not count as completion.
            if (url == validatingUrl) {
                didCompleteFormSuccessfully()
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
            return if (context != null && url != null && url.contains("internal://", true)) {
                activity?.startActivity(GOInternalUrlHelper.getIntent(context, url))
                true
            } else {
                super.shouldOverrideUrlLoading(view, url)
            }
        }

        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // If request is null, url becomes the string "null", which does not match, so control
            // passes to the base handler.
            val url = request?.url.toString()
            return if (context != null && url.contains("internal://", true)) {
                activity?.startActivity(GOInternalUrlHelper.getIntent(context, url))
                true
            } else {
                super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    /**
     * The numeric id appears in the metrics view name built by getMetricsViewName.
     */
    enum class FormId(val id: Int) {
        Classic(1),
        DeezerVipLounge(2)
    }
}
