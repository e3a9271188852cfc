package com.allevan.android.goevent.modules.editorial

import android.app.Activity
import android.content.Intent
import android.webkit.WebView
import android.webkit.WebViewClient

import com.allevan.android.goevent.gcframework.util.GCHtmlUtils
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOInternalUrlHelper
import com.allevan.android.goevent.goframework.web.WebContentFragment

/**
 * The HTML introduction of a form: one of the pages of formSupportHtmlType (welcome, form,
 * completed), chosen by getContentID(). An "internal://" link of the page opens the form (or the
 * app's screen it names) through presentForm; once the form is sent, the page is chosen again.
 */
open class FormHtmlFragment : WebContentFragment() {

    protected open val formSupportHtmlType: FormHtmlSupportType = FormHtmlSupportType.DeezerVipLounge

    /**
     * The rich text id of the page shown.
     */
    var contentId: Int = -1

    /**
     * The completed page once the form has been sent, the welcome page before.
     */
    open fun getContentID(): Int {
        return context?.let {
            if (formSupportHtmlType.getIsFormValidated(it)) {
                formSupportHtmlType.htmlIdCompletedForm(it)
            } else {
                formSupportHtmlType.htmlIdWelcome(it)
            }
        } ?: -1
    }

    /**
     * The HTML of the rich text id (its field 4).
     */
    fun getContent(id: Int): String? = GOTextManager.from(context).getString(id, 4, context)

    override fun getWebContent(): String? {
        contentId = getContentID()
        return getContent(contentId)
    }

    /**
     * Shows the page of the rich text id instead of the current one.
     */
    fun loadContentId(id: Int) {
        contentId = id
        context?.let { GCHtmlUtils.startPreparingWebContent(it, getContent(id), this) }
    }

    override fun getWebLocalContentViewClient(): WebViewClient = FormWebContentViewClient()

    /**
     * Opens the form; its RESULT_OK (form sent) brings the page of getContentID() back.
     */
    open fun presentForm(intent: Intent) {
        startActivityForResult(intent, REQUEST_FORM)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_FORM && resultCode == Activity.RESULT_OK) {
            loadContentId(getContentID())
        }
    }

    /**
     * Client of the pages: an "internal://" link goes to presentForm, the others leave the page.
     */
    protected open inner class FormWebContentViewClient : LocalContentViewClient() {

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val intent = if (url.startsWith(GOInternalUrlHelper.SCHEME, true)) GOInternalUrlHelper.getIntent(context, url) else null
            if (intent != null) {
                presentForm(intent)
                return true
            }
            return super.shouldOverrideUrlLoading(view, url)
        }
    }

    companion object {
        private const val REQUEST_FORM = 0x4F52
    }
}
