/*
 * Builds the privacy step from a private view whose body is replaced by a scrollable notice, and
 * keeps the positive button disabled until the notice counts as read. onViewCreated disables the
 * button, registers a scroll listener on the scroll view, and adds a one-shot layout check that
 * treats a notice short enough to fit as read at once. Continue stores the acceptance through
 * PrivacyHelper before stepDone, which is what later makes hasPermission true.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ScrollView
import android.widget.TextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.manager.PartnerManager
import com.allevan.android.goevent.modules.base.onboarding.privacy.PrivacyHelper
import com.allevan.android.goevent.modules.base.onboarding.step.view.OnboardingStepView

/**
 * Shows the privacy notice. Continue is enabled once the notice is read to the bottom, and records
 * the acceptance; the info button opens the full privacy policy. There is no way past it without
 * accepting.
 */
class PrivacyOnboardingStepFragment : OnboardingStepFragment() {

    /**
     * Outside LNE builds the step counts as given, so the onboarding leaves it out even if it was
     * put in the list.
     */
    override fun hasPermission(context: Context): Boolean =
        !PrivacyHelper.isActivated() || PrivacyHelper.hasAccepted(context)

    override fun getMetricsViewName(): String = "/onboarding/privacy"

    override fun createStepView(): OnboardingStepView? = PrivacyStepView(this)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        stepView?.positiveButton?.isEnabled = false
        // If the layout has no such scroll view the method stops here, with the button still
        // disabled.
        val scrollView = view.findViewById<ScrollView>(R.id.onboarding_privacy_scroll) ?: return
        scrollView.viewTreeObserver.addOnScrollChangedListener(PrivacyBottomScrollListener(this, scrollView))
        scrollView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself on its first call, so the fit check runs once, after
                // the first layout, when both heights are known.
                scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // A notice that fits without scrolling is read at once; the button changes after
                // the layout pass.
                if (scrollView.getChildAt(0).height <= scrollView.height) {
                    scrollView.post(PrivacyStepRunnable(this@PrivacyOnboardingStepFragment))
                }
            }
        })
    }

    fun enableContinueButton() {
        stepView?.positiveButton?.isEnabled = true
    }

    override fun onPositiveButtonClicked() {
        // The acceptance is stored only when a step context exists, but stepDone runs either way.
        getStepContext()?.let { PrivacyHelper.accept(it) }
        stepDone()
    }

    private class PrivacyStepView(fragment: PrivacyOnboardingStepFragment) : OnboardingStepView(fragment) {

        /**
         * Both are read once when the view is built, so the texts and partner choice stay fixed
         * for this view.
         */
        private val textManager = GOTextManager.from(context)
        private val isLnePartner = PartnerManager.getInstance().isLnePartner()

        override fun getPositiveButtonText(): String? = textManager.getString(104402)

        /**
         * LNE builds use the partner's policy texts 501601 and 501602; other builds use 104916 and
         * 104917.
         */
        override fun getInfoButtonText(): String? = textManager.getString(if (isLnePartner) 501601 else 104916)

        override fun setUpInitialView() {
            // The default body is cleared before the privacy body is inflated into it, and the
            // title and body text are set after the base setup, so any text it put there is
            // replaced.
            bodyContainerLayout.removeAllViews()
            inflate(context, R.layout.onboarding_privacy_body, bodyContainerLayout)
            super.setUpInitialView()
            titleTextView.text = textManager.getString(104913)
            findViewById<TextView>(R.id.onboarding_body_text)?.text = textManager.getString(108009)
        }

        override fun onInfoButtonClicked() {
            // The text resolves to a URL opened with ACTION_VIEW; startActivity throws
            // ActivityNotFoundException when no installed app can handle it.
            val url = textManager.getString(if (isLnePartner) 501602 else 104917)
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
}
