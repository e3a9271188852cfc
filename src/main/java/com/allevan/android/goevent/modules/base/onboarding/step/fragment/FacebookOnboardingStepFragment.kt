package com.allevan.android.goevent.modules.base.onboarding.step.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.allevan.android.goevent.goframework.facebook.FacebookConfigHelper
import com.allevan.android.goevent.goframework.facebook.GOFacebook
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.onboarding.step.view.FacebookOnboardingStepView
import com.allevan.android.goevent.modules.base.onboarding.step.view.OnboardingStepView

/**
 * Offers the Facebook login, listing the app's features that use Facebook. A step of the
 * onboarding when one of those features is on, and the login dialog of the menus.
 */
open class FacebookOnboardingStepFragment : OnboardingStepFragment() {

    companion object {
        val TAG: String = FacebookOnboardingStepFragment::class.java.simpleName
    }

    override fun hasPermission(context: Context): Boolean =
        GOFacebook.from(context).isConnected || !FacebookConfigHelper(context).hasAtLeastOneFacebookBasedFeature()

    override fun getMetricsViewName(): String = "/onboarding/facebook"

    override fun createStepView(): OnboardingStepView? = FacebookOnboardingStepView(this).apply {
        FacebookConfigHelper.FacebookFeatures.values()
            .filter { it.isActive(context) }
            .mapTo(featureTexts) { it.text(context) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        stepView?.titleTextView?.text = GOTextManager.from(context).getString(108008)
        return view
    }

    /**
     * Logs in; the step is done once the session opens. A failed login leaves the step on screen.
     */
    override fun onPositiveButtonClicked() {
        val facebook = GOFacebook.from(requireContext())
        facebook.execute(getStepActivity(), object : GOFacebook.FacebookSessionTask(facebook) {
            override fun sessionOpened(context: Context) {
                stepDone()
            }

            override fun sessionClosed(context: Context) {}

            override fun permissionsEnsured(context: Context) {}

            override fun permissionsDenied(context: Context) {}
        })
    }
}
