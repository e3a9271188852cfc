/*
 * Sets up the Facebook sharing onboarding step with its button captions, a title, and two text
 * rows in the body container. Both rows use the same inflated text view layout and the shared
 * onboarding color. setUpInitialView runs the base setup first and then appends the rows, so they
 * come after anything the base setup placed in the container.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOColorManager
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment

class FacebookSharingOnboardingStepView(parentFragment: OnboardingStepFragment) : OnboardingStepView(parentFragment) {

    private val textManager = GOTextManager.from(context)
    private val colorManager = GOColorManager.from(context)

    override fun getPositiveButtonText(): String? = textManager?.getString(125)

    override fun getPositiveButtonImage(): String? {return null}

    override fun getNegativeButtonText(): String? {return textManager?.getString(108004)}

    companion object {
        val TAG: String = FacebookSharingOnboardingStepView::class.java.simpleName
    }

    override fun setUpInitialView() {
        super.setUpInitialView()
        titleTextView.text = textManager?.getString(106517)
        val text = View.inflate(context, R.layout.gctextview, null) as AppCompatTextView
        text.text = textManager?.getString(106518)
        // A null colorManager or a missing color falls back to 0, which is a transparent ARGB
        // color.
        text.setTextColor(colorManager?.getColor("onboarding_main_color") ?: 0)

        val toast = View.inflate(context, R.layout.gctextview, null) as AppCompatTextView
        toast.setTextColor(colorManager?.getColor("onboarding_main_color") ?: 0)
        toast.text = textManager?.getString(106514)

        // The order of these calls sets the order on screen: the 106518 text first, then the
        // 106514 row below it.
        bodyContainerLayout.addView(text)
        bodyContainerLayout.addView(toast)
    }

}
