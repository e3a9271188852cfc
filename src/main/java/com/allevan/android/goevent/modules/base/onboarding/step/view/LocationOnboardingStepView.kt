/*
 * Sets up the location permission onboarding step. The positive button caption depends on whether
 * a rationale should be shown. setUpInitialView sets that state from a stored never-ask-again flag
 * and from the permission helper. Because the caption reads showRationale, callers get the right
 * text only after setup has run.
 */
package com.allevan.android.goevent.modules.base.onboarding.step.view

import android.Manifest
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.PermissionHelper
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.LocationOnboardingStepFragment
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.OnboardingStepFragment

class LocationOnboardingStepView (parentFragment: OnboardingStepFragment) : OnboardingStepView(parentFragment) {

    companion object {
        val TAG: String = LocationOnboardingStepView::class.java.simpleName
    }

    /**
     * This is worked out again on each access, and it is null when the parent fragment is not a
     * LocationOnboardingStepFragment.
     */
    private val permissionHelper: PermissionHelper?
        get() = (parentFragment as? LocationOnboardingStepFragment)?.permissionHelper

    private val textManager = GOTextManager.from(parentFragment.context)

    private var showRationale = false
    private var neverAskAgain = false

    override fun getPositiveButtonImage(): String? = "onboarding_location_icon"

    /**
     * Before setUpInitialView runs, showRationale is false, so this returns the 108005 text.
     */
    override fun getPositiveButtonText(): String? = if (!showRationale) {
        textManager?.getString(108005)
    } else {
        textManager?.getString(108006)
    }

    override fun getNegativeButtonText(): String? = textManager?.getString(108007)

    override fun setUpInitialView() {
        super.setUpInitialView()

        // With a null context both flags stay false.
        val context = parentFragment.context
        context?.let {
            val prefs = SecureSharedPreferences("goevent", it)
            // A stored never-ask-again flag forces the rationale caption. Otherwise the helper
            // decides, and a null helper counts as false through the == true check.
            showRationale = if (!prefs.getBoolean(GOUtils.getLocationNeverAskAgain(), false)) {
                permissionHelper?.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION) == true
            } else {
                true
            }

            neverAskAgain = prefs.getBoolean(GOUtils.getLocationNeverAskAgain(), false)
        }
    }
}
