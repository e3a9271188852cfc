/*
 * A two-button onboarding step whose title and body carry the project name. The base view's
 * inflateOnboardingView calls setUpInitialView before it reads the button texts, so the labels
 * below are in place when the buttons are set. No info text is given, so the base hides the info
 * button.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.widget.TextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOAppInfo
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment
import java.util.Locale

class SpotifyOnboardingStepView (parentFragment: OnboardingStepFragment) : OnboardingStepView(parentFragment) {

    private val textManager = GOTextManager.from(parentFragment.context)

    override fun getPositiveButtonText(): String? = textManager?.getString(106303)

    override fun getNegativeButtonText(): String? = textManager?.getString(108004)

    override fun setUpInitialView() {
        // Runs first so that the base colouring of the title and body still holds; setting the
        // texts below keeps that colour.
        super.setUpInitialView()
        // The project name fills the placeholder of the title and of the body.
        val projectName = GOAppInfo.getProjectName(context)
        findViewById<TextView>(R.id.onboarding_title).text = String.format(Locale.US, textManager.getString(108010), projectName)
        findViewById<TextView>(R.id.onboarding_body_text).text = String.format(Locale.US, textManager.getString(108011), projectName)
    }
}
