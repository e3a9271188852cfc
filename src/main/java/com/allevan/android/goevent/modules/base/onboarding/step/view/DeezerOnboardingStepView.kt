/*
 * Sets up the Deezer onboarding step: its button captions and a title and body that each place the
 * project name into a formatted text resource. The body comes from one of two text IDs, picked by
 * a boolean flag read from the text resources. The base setup runs first, and then the title and
 * body views are found by ID and given their text.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.widget.TextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.util.GOAppInfo
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment
import java.util.Locale

class DeezerOnboardingStepView (parentFragment: OnboardingStepFragment) : OnboardingStepView(parentFragment) {

    private val textManager = GOTextManager.from(parentFragment.context)

    override fun getPositiveButtonText(): String? = textManager?.getString(502339)

    override fun getNegativeButtonText(): String? = textManager?.getString(502340)

    override fun setUpInitialView() {
        super.setUpInitialView()
        context?.run {
            val projectName = GOAppInfo.getProjectName(this)
            val textManager = GOTextManager.from(this)
            val titleText = String.format(Locale.US, textManager.getString(502337), projectName)
            // The flag is a text resource parsed with toBoolean, so only "true" (in any letter
            // case) picks 502344; any other value picks 502338.
            val isVipApp = textManager.getString(502105).toBoolean()
            val needPremiumTextID = if (isVipApp) 502344 else 502338
            val bodyText = String.format(Locale.US, textManager.getString(needPremiumTextID), projectName)

            findViewById<TextView>(R.id.onboarding_title).text = titleText
            findViewById<TextView>(R.id.onboarding_body_text).text = bodyText
        }

    }
}
