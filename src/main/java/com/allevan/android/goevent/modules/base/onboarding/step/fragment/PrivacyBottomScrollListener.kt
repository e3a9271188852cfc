package com.allevan.android.goevent.modules.base.onboarding.step.fragment

import android.view.View
import android.view.ViewTreeObserver
import android.widget.ScrollView

/**
 * Privacy body listener that allows the coontinue button to be enabled when the user has scolled to the bottom
 * of the scroll view.
 */
internal class PrivacyBottomScrollListener(
    private val fragment: PrivacyOnboardingStepFragment,
    private val scrollView: ScrollView
) : ViewTreeObserver.OnScrollChangedListener {

    /**
     * Fires on every scroll change, so the button may be enabled many times; each call only
     * enables, never disables.
     */
    override fun onScrollChanged() {
        val view: View = scrollView.getChildAt(0)

        // The bottom is reached once the child's bottom fits in the visible window, e.g. bottom
        // 1500 <= height 1000 + scrollY 500.
        if (view.bottom <= (scrollView.height + scrollView.scrollY)) {
            fragment.enableContinueButton()
        }
    }
}
