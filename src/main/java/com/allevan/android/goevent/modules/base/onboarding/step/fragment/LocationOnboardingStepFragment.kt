package com.allevan.android.goevent.modules.base.onboarding.step.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.manager.GOTextManager
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.PermissionHelper
import com.allevan.android.goevent.modules.base.onboarding.step.view.LocationOnboardingStepView
import com.allevan.android.goevent.modules.base.onboarding.step.view.OnboardingStepView

/**
 * Asks for the fine location permission. In the onboarding it is a step; PermissionHelper also
 * shows it as a dialog, which tells the given listener the answer. A refusal after which the system
 * asks no more is kept as "never ask again"; from then on, as when the system wants an explanation,
 * the positive button opens the app's settings page.
 */
open class LocationOnboardingStepFragment(
    private val permissionListener: PermissionHelper.RequestPermissionListener? = null
) : OnboardingStepFragment() {

    companion object {
        val TAG: String = LocationOnboardingStepFragment::class.java.simpleName
    }

    /** The helper of the activity the step asks from, set once the step is attached. */
    var permissionHelper: PermissionHelper? = null

    private var settingsOpened = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        permissionHelper = PermissionHelper.with(getStepActivity())
    }

    override fun hasPermission(context: Context): Boolean =
        PermissionHelper.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)

    override fun getMetricsViewName(): String = "/onboarding/location"

    override fun createStepView(): OnboardingStepView? = LocationOnboardingStepView(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        val textManager = GOTextManager.from(context)
        stepView?.titleTextView?.text = textManager.getString(108001)
        view?.findViewById<TextView>(R.id.onboarding_body_text)?.text = textManager.getString(108002)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Back from the settings page: a location allowed there answers the step.
        val context = context ?: return
        if (settingsOpened && hasPermission(context)) {
            settingsOpened = false
            permissionListener?.onRequestPermissionsGranted(PermissionHelper.PermissionCode.LOCATION.ordinal,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
            stepDone()
        }
    }

    override fun onPositiveButtonClicked() {
        val context = getStepContext() ?: return
        val neverAskAgain = SecureSharedPreferences("goevent", context).getBoolean(GOUtils.getLocationNeverAskAgain(), false)
        if (neverAskAgain || permissionHelper?.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION) == true) {
            settingsOpened = true
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))
        } else {
            // The step is the explanation, so the system prompt comes at once.
            permissionHelper?.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, StepPermissionListener(), false, true)
        }
    }

    override fun onNegativeButtonClicked() {
        permissionListener?.onRequestPermissionsRefused(PermissionHelper.PermissionCode.LOCATION.ordinal,
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        stepDone()
    }

    private inner class StepPermissionListener :
        PermissionHelper.RequestPermissionListener(PermissionHelper.PermissionCode.LOCATION) {

        override fun onRequestPermissionsGranted(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            permissionListener?.onRequestPermissionsGranted(requestCode, permissions, grantResults)
            stepDone()
        }

        override fun onRequestPermissionsRefused(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
            // No explanation wanted after a refusal: the user asked not to be asked again.
            if (permissionHelper?.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION) == false) {
                getStepContext()?.let {
                    SecureSharedPreferences("goevent", it).edit().putBoolean(GOUtils.getLocationNeverAskAgain(), true).apply()
                }
            }
            permissionListener?.onRequestPermissionsRefused(requestCode, permissions, grantResults)
            stepDone()
        }

        override fun moreExplanationsNeeded(permission: String, requestCode: Int) {
            // Not called: the step asks with the explanations suppressed.
        }
    }
}
