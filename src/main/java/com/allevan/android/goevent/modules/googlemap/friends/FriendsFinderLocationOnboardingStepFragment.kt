/*
 * Runs the location permission step of the friends-finder onboarding. onCreateView caches the
 * parent onboarding fragment and the context, because the permission callbacks fire later and
 * reach both through these fields. The positive button asks for ACCESS_FINE_LOCATION. A grant is
 * recorded on the parent and the flow advances. A refusal, or a needed explanation that the helper
 * says should not be shown, is stored as a never-ask-again flag in SecureSharedPreferences before
 * advancing. Otherwise the explanation path asks once more with the listener from
 * getFriendFinderLocationPermissionListener. The negative button and a location provider change
 * both advance without asking.
 */
package com.allevan.android.goevent.modules.googlemap.friends

import android.Manifest
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import com.allevan.android.goevent.R
import com.allevan.android.goevent.goframework.model.Friend
import com.allevan.android.goevent.goframework.security.SecureSharedPreferences
import com.allevan.android.goevent.goframework.util.GOUtils
import com.allevan.android.goevent.goframework.util.PermissionHelper
import com.allevan.android.goevent.modules.base.onboarding.step.fragment.LocationOnboardingStepFragment
import com.allevan.android.goevent.modules.googlemap.friends.managers.FriendsFinderManager
import com.allevan.android.goevent.modules.googlemap.friends.views.FriendsFinderOnboardingFragment

/**
 * The listener goes straight to LocationOnboardingStepFragment; the requests made here pass their
 * own listeners.
 */
class FriendsFinderLocationOnboardingStepFragment(permissionsListener: PermissionHelper.RequestPermissionListener?)
    : LocationOnboardingStepFragment(permissionsListener),
    FriendsFinderManager.FriendFinderManagerListener {

    /**
     * Both fields stay null until onCreateView runs, and every use goes through ?., so earlier
     * callbacks do nothing.
     */
    private var mParentFragment: FriendsFinderOnboardingFragment? = null
    private var onboardingContext: Context? = null

    private var hasCheckNeverAskForLocationAgain: Boolean = false

    companion object {

        val TAG = FriendsFinderLocationOnboardingStepFragment::class.java.simpleName
    }

    /**
     * Builds the listener for the second request. Unlike the first listener, its
     * moreExplanationsNeeded advances at once instead of asking again, so this path asks at most
     * twice.
     */
    fun getFriendFinderLocationPermissionListener(): PermissionHelper.RequestPermissionListener {
        return object : PermissionHelper.RequestPermissionListener(PermissionHelper.PermissionCode.LOCATION) {

            override fun onRequestPermissionsGranted(requestCode: Int, permissions: Array<String>, grantResult: IntArray) {
                mParentFragment?.setLocationGranted(true)
                mParentFragment?.nextStage()
            }

            override fun moreExplanationsNeeded(permission: String, requestCode: Int) {
                mParentFragment?.nextStage()
            }

            override fun onRequestPermissionsRefused(requestCode: Int, permissions: Array<String>, refusedPermissions: IntArray) {
                if (!hasCheckNeverAskForLocationAgain) {
                    // A null permissionHelper makes this null rather than false, so nothing is
                    // stored and the step stays.
                    if (permissionHelper?.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION) == false) {
                        onboardingContext?.let {
                            // The flag goes under the key from GOUtils.getLocationNeverAskAgain in
                            // the goevent store; with no cached context the write is skipped, but
                            // the flow still advances.
                            SecureSharedPreferences("goevent", it).edit()
                                .putBoolean(GOUtils.getLocationNeverAskAgain(), true)
                                .apply()
                        }

                        mParentFragment?.nextStage()
                    }
                }
            }
        }
    }


    /*
     *
     * LIFE
     *
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // This cast throws if the step is not hosted in a FriendsFinderOnboardingFragment.
        this.mParentFragment = parentFragment as FriendsFinderOnboardingFragment
        this.onboardingContext = context

        val view = super.onCreateView(inflater, container, savedInstanceState)

        val guideline = view?.findViewById<Guideline>(R.id.onboarding_guideline)
        val layoutParams = guideline?.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.guidePercent = 0.1f
        layoutParams.orientation = ConstraintLayout.LayoutParams.HORIZONTAL
        // Uses the same 10% horizontal guide as the other friends-finder steps, applied by
        // reassigning the params.
        guideline.layoutParams = layoutParams

        return view

    }

    override fun onDetach() {
        super.onDetach()

        FriendsFinderManager.from(context).removeListener(this)
    }


    /*
     *
     * BUTTONS
     *
     */
    override fun onPositiveButtonClicked() {
        permissionHelper?.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
            object : PermissionHelper.RequestPermissionListener(PermissionHelper.PermissionCode.LOCATION) {

                override fun onRequestPermissionsGranted(requestCode: Int, permissions: Array<String>, grantResult: IntArray) {
                    mParentFragment?.setLocationGranted(true)
                    mParentFragment?.nextStage()
                }

                override fun moreExplanationsNeeded(permission: String, requestCode: Int) {
                    // An explanation is requested, but the helper says none should be shown. That
                    // is handled like a permanent denial: store the flag and move on instead of
                    // asking again.
                    if (permissionHelper?.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION) == false) {
                        onboardingContext?.let {
                            SecureSharedPreferences("goevent", it).edit()
                                .putBoolean(GOUtils.getLocationNeverAskAgain(), true)
                                .apply()
                        }
                        mParentFragment?.nextStage()
                        return
                    }
                    // Otherwise ask a second time, handing over to the listener built above.
                    permissionHelper?.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                        getFriendFinderLocationPermissionListener(), true, true)
                }

                override fun onRequestPermissionsRefused(requestCode: Int, permissions: Array<String>, refusedPermissions: IntArray) {
                    // A refusal while the helper would still show an explanation leaves the step
                    // on screen, so the user can tap again.
                    if (!hasCheckNeverAskForLocationAgain) {
                        if (permissionHelper?.shouldShowMoreExplanations(Manifest.permission.ACCESS_FINE_LOCATION) == false) {
                            onboardingContext?.let {
                                SecureSharedPreferences("goevent", it).edit()
                                    .putBoolean(GOUtils.getLocationNeverAskAgain(), true)
                                    .apply()
                            }

                            mParentFragment?.nextStage()
                        }
                    }
                }
            })
    }

    override fun onNegativeButtonClicked() {
        // Declining skips the request entirely, and setLocationGranted is never called.
        mParentFragment?.nextStage()
    }

    override fun onLocationProviderChanged() {
        // Any provider change reported by the manager ends this step.
        mParentFragment?.nextStage()
    }


    /*
     *
     * STEP
     *
     */
    override fun getMetricsViewName(): String {
        return "/friend_finder_location"
    }


    /*
    *
    * FACEBOOK USER
    *
    */
    override fun onFacebookUserFriendPermissionChanged(facebookFriendsFinderStatus: FriendsFinderManager.FacebookFriendsFinderStatus) {

    }

    /*
    *
    * FRIENDFINDERLISTENER
    *
    */
    public override fun onFriendsListUpdated(friends: MutableList<Friend>) {

    }

    public override fun onFriendsListUpdateError(errorCode: Int) {

    }
}
